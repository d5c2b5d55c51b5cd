package ca.dalrerix.agnos.impl.ola

/** The native kernel's entry class; JniHelpers hands its JNI path to the native side. */
class Ola
