package com.bm.base;

/**
 * 主页（MainAc）的基类。BaseActivity 本身就是 FragmentActivity，拍照选图同 BaseCaptureActivity。
 */
public abstract class BaseCaptureFragmentActivity extends BaseCaptureActivity {
}
