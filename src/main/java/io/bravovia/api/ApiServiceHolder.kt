/*
 * Holds the single ApiService proxy, built through ApiClient2 on first access.
 */
package io.bravovia.api

internal val service: ApiService by lazy { ApiClient2.create2(ApiService::class) }
