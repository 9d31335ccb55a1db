package com.zendeto.capacitorfacebooksdk;

public final class R {

    private R() {}
}
