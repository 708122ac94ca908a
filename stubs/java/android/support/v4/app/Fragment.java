/*
 * Compile-only stand-in for the support library's android.support.v4.app.Fragment. AndPermission
 * 2.0.0-rc12 has overloads that take this type (with(Fragment), hasAlwaysDeniedPermission(Fragment, ...)),
 * so javac needs the class to resolve calls to its other overloads. Nothing in this app uses it; it is
 * deliberately empty.
 */
package android.support.v4.app;

public class Fragment {
}
