/*
 * Request body choosing an industry option id, where the occupation option id defaults to null.
 */
package com.bean.client.data.remote.dto

data class HomeIdentitySelectRequestDto(
    val industryOptionId: Int,
    val occupationOptionId: Int? = null
)
