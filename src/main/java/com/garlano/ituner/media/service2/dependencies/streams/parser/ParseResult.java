/*
 * Tagged result of parsing one URL: each factory sets the type plus only the fields that kind
 * uses, leaving the rest null. TYPE_SUCCESS carries playable URLs and nested playlist URLs,
 * TYPE_DIRECT a URL to play as is, and TYPE_FAIL_SKIP the URL that failed.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import java.util.List;

public class ParseResult {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_DIRECT = 1;
    public static final int TYPE_FAIL_SKIP = 2;

    public int type;
    public List<String> playableUrls;
    public List<String> streamUrls;
    /**
     * Set only by failure(); no getter exposes it.
     */
    public String failedUrl;
    public String directUrl;

    public static ParseResult failure(String originalUrl) {
        ParseResult result = new ParseResult();
        result.type = TYPE_FAIL_SKIP;
        result.failedUrl = originalUrl;
        return result;
    }

    public static ParseResult direct(String url) {
        ParseResult result = new ParseResult();
        result.type = TYPE_DIRECT;
        result.directUrl = url;
        return result;
    }

    /**
     * Both lists are stored as passed, not copied, so later changes by the caller show through.
     */
    public static ParseResult success(List<String> playableUrls, List<String> streamUrls) {
        ParseResult result = new ParseResult();
        result.type = TYPE_SUCCESS;
        result.playableUrls = playableUrls;
        result.streamUrls = streamUrls;
        return result;
    }

    public List<String> getPlayableUrls() {
        return playableUrls;
    }

    public List<String> getStreamUrls() {
        return streamUrls;
    }

    public int getType() {
        return type;
    }

    public String getDirectUrl() {
        return directUrl;
    }
}
