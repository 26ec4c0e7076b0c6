/*
 * Holds the code value read back from the send-email-code response.
 */
package com.raldeto.ufs.ui.account

data class CodeDto(val code: String)
