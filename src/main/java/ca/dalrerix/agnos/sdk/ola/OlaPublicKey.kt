package ca.dalrerix.agnos.sdk.ola

/** A certification authority public key as the native kernel receives it. */
class OlaPublicKey
