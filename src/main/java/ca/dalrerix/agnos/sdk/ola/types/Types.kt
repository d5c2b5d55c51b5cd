/*
 * The value types that cross between the app and the native kernel. JniHelpers uses only their
 * names, to build the JNI class paths the native side looks them up by.
 */
package ca.dalrerix.agnos.sdk.ola.types

class AID

class BCD

class BCD_6B

class OlaErrorIndicator

class OlaErrorL2

class OlaErrorL3

class OlaOutcomeParameter {
    class Outcome

    class StartingPoint

    class OnlineResponseData

    class CVMethodContactless

    class AlternateInterfacePreference
}

class OlaStatus

class OlaUiRequest

class OlaValueQualifier

class PublicKeyData
