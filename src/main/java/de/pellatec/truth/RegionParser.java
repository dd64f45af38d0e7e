/*
 * Turns region JSON into flat lists of LocationSample records. parseRegion reads the gh and cc
 * strings and the pc array of one object. parseRegionArray applies parseRegion to every object
 * element of an array and concatenates the results in order. Every sample built here starts with
 * 0L, and all samples from one parseRegion call share a single timestamp.
 */
package de.pellatec.truth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RegionParser {
    /**
     * A missing gh, cc or pc member gives an empty list. An empty pc array yields one sample with
     * no sub-key. Otherwise each usable pc element adds samples for a key taken from its key set:
     * one sample carrying that key when the key's array is empty, or one sample per array entry.
     */
    public static final List parseRegion(JsonObject jsonObject) {
        List l;
        JsonElement nonNullMember = JsonUtils.getNonNullMember(jsonObject, "gh");
        String asString = nonNullMember != null ? nonNullMember.getAsString() : null;
        if (asString == null) {
            return CollectionsKt.emptyList();
        }
        JsonElement nonNullMember2 = JsonUtils.getNonNullMember(jsonObject, "cc");
        String asString2 = nonNullMember2 != null ? nonNullMember2.getAsString() : null;
        if (asString2 == null) {
            return CollectionsKt.emptyList();
        }
        JsonElement nonNullMember3 = JsonUtils.getNonNullMember(jsonObject, "pc");
        JsonArray asJsonArrayOrNull = nonNullMember3 != null ? JsonUtils.asJsonArrayOrNull(nonNullMember3) : null;
        if (asJsonArrayOrNull == null) {
            return CollectionsKt.emptyList();
        }
        // Read once, so every sample from this object carries the same time.
        long currentTimeMillis = System.currentTimeMillis();
        if (asJsonArrayOrNull.isEmpty()) {
            l = CollectionsKt.listOf(new LocationSample(0L, asString2, asString, null, currentTimeMillis));
        } else {
            ArrayList list = new ArrayList();
            for (JsonElement jsonElement : asJsonArrayOrNull) {
                JsonObject asJsonObjectOrNull;
                String str;
                JsonElement nonNullMember4;
                JsonArray asJsonArrayOrNull2;
                Collection collection;
                // An element is skipped, adding nothing, when it is null, is not an object, yields
                // no key, or when that key's value is missing or is not an array.
                if (jsonElement != null && (asJsonObjectOrNull = JsonUtils.asJsonObjectOrNull(jsonElement)) != null
                        && (str = (String) kotlin.collections.x.r0(asJsonObjectOrNull.keySet())) != null
                        && (nonNullMember4 = JsonUtils.getNonNullMember(asJsonObjectOrNull, str)) != null
                        && (asJsonArrayOrNull2 = JsonUtils.asJsonArrayOrNull(nonNullMember4)) != null) {
                    if (asJsonArrayOrNull2.isEmpty()) {
                        collection = CollectionsKt.listOf(new LocationSample(0L, asString2, asString, str, currentTimeMillis));
                    } else {
                        // Presizes the list from the array's size if the iterable reports one,
                        // otherwise uses 10.
                        collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(asJsonArrayOrNull2, 10));
                        for (JsonElement jsonElement2 : asJsonArrayOrNull2) {
                            // The entry is appended to gh with no separator. For gh "u3", cc "DE"
                            // and pc [{"10":["a","b"]}], this produces two samples whose gh values
                            // are u3a and u3b, each with cc DE and key 10.
                            String str2 = asString + jsonElement2.getAsString();
                            collection.add(new LocationSample(0L, asString2, str2, str, currentTimeMillis));
                        }
                    }
                } else {
                    collection = CollectionsKt.emptyList();
                }
                CollectionsKt.addAll(list, collection);
            }
            l = list;
        }
        return l;
    }

    /**
     * Non-object elements are skipped. Each object's list, even an empty one, is kept in input
     * order and then flattened, so the output order follows the input order.
     */
    public static final List parseRegionArray(JsonArray jsonArray) {
        Collection arrayList = new ArrayList();
        for (JsonElement jsonElement : jsonArray) {
            JsonObject asJsonObjectOrNull = JsonUtils.asJsonObjectOrNull(jsonElement);
            List parseRegion = asJsonObjectOrNull != null ? parseRegion(asJsonObjectOrNull) : null;
            if (parseRegion != null) {
                arrayList.add(parseRegion);
            }
        }
        return CollectionsKt.flatten(arrayList);
    }
}
