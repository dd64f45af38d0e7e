package com.garlano.ituner.media.service2.dependencies.streams.parser;

import androidx.annotation.NonNull;

/**
 * Turns one URL into a ParseResult that tells the selector how to use that URL.
 */
public interface StreamParser {
    /**
     * If the stream pointed to by url is a playlist, this will attempt to parse it.
     * @param url stream url
     * @return result type describing what can be done with the url
     */
    ParseResult parse(@NonNull String url);
}
