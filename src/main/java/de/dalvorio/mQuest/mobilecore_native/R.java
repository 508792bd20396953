package de.dalvorio.mquest.mobilecore_native;

public final class R {
    private R() {
    }
}
