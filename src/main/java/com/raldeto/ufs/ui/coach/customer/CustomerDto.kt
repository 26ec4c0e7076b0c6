/*
 * Holds one customer row for the coach's customer screens, with isUnfold as the only mutable
 * field.
 */
package com.raldeto.ufs.ui.coach.customer

data class CustomerDto(
    val contact: String = "",
    val status: String = "",
    val skuList: List<String>?,
    val clientCode: String = "",
    val visitDate: String = "",
    val clientName: String = "",
    val linkman: String = "",
    val address: String = "",
    var isUnfold: Boolean = true
) {
    /**
     * Equality and hashing use only clientCode, so rows with equal codes count as duplicates in
     * sets, maps and distinct().
     */
    override fun equals(other: Any?): Boolean {
        if (other is CustomerDto && other.clientCode == clientCode) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return clientCode.hashCode()
    }
}
