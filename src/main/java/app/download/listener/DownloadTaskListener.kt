package app.download.listener

import k.e.a.c
import k.e.a.h.m.b
import v.a.a

class DownloadTaskListener : b() {
    override fun b(task: c) {

    }

    override fun h(
        task: c,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        a.a("connectStart")
    }

    override fun k(
        task: c,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {

    }
}
