// Stand-in for Huawei HMS's com.huawei.hms.api.HuaweiApiClient. The app only looks this class up by
// name (HMSPushHelper) to learn that the HMS client library is present; it calls no member.
package com.huawei.hms.api;

public class HuaweiApiClient {
}
