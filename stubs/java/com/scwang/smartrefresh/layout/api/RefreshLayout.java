/*
 * Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout (com.scwang.smartrefresh.layout.api), the type the
 * old listeners receive. It only marks the old-package SmartRefreshLayout, which is an adapter onto the
 * served refresh-layout-kernel (package com.scwang.smart.refresh.layout); it declares no methods of its
 * own, so as not to clash with the kernel's RefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty; old listeners receive the adapter through it.
 */
public interface RefreshLayout {
}
