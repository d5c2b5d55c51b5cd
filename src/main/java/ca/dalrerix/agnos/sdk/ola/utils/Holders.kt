package ca.dalrerix.agnos.sdk.ola.utils

/** Holders through which the native kernel hands values back. */
class Holders {
    class SingleObjectHolder
}
