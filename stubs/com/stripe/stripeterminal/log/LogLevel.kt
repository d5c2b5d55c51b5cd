/* Stand-in for the Stripe Terminal SDK's log level (the SDK is not served here). */
package com.stripe.stripeterminal.log

enum class LogLevel { ERROR }
