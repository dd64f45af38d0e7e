/*
 * Converts a SearchType into the ApiClient2.ApiType of the same name, for radio and podcast
 * searches.
 */
package com.garlano.ituner.repositories.search;

import com.garlano.mytuner.dataprovider.api.ApiClient2;

import kotlin.NoWhenBranchMatchedException;

public abstract class SearchTypeMapper {

    /**
     * Only delegates to mapToApiType, so both methods always give the same result.
     */
    public static final ApiClient2.ApiType toApiType(SearchType searchType) {
        return mapToApiType(searchType);
    }

    public static final ApiClient2.ApiType mapToApiType(SearchType searchType) {
        ApiClient2.ApiType apiType;
        switch (searchType) {
            case RADIO:
                apiType = ApiClient2.ApiType.RADIO;
                break;
            case PODCAST:
                apiType = ApiClient2.ApiType.PODCAST;
                break;
            default:
                // Reached only by a SearchType constant other than RADIO or PODCAST; a null
                // argument never gets here, because switching on a null enum throws
                // NullPointerException.
                throw new NoWhenBranchMatchedException();
        }
        return apiType;
    }
}
