package de.dalvorio.mqp.qep;

public final class R {
    private R() {
    }
}
