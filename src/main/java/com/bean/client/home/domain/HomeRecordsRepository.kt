/*
 * Declares a suspending fetch of home page content that reports success or failure as a Result.
 */
package com.bean.client.home.domain

interface HomeRecordsRepository {
    suspend fun fetchHomeContent(): Result<HomePageContent>
}
