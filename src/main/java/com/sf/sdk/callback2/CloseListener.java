/*
 * Callback a page uses to ask its host to close it; the pages below answer with finish().
 */
package com.sf.sdk.callback2;

/**
 * 当 Activity 或者 Fragment 需要自行 close 时，通知调用方关闭此页面
 */
public interface CloseListener {

    void onClose ();
}
