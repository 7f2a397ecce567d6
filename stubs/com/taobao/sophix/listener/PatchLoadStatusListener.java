/*
 * Stand-in for the Sophix hot-patch library, which no registry here serves: told of each patch
 * query's outcome.
 */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlerCode);
}
