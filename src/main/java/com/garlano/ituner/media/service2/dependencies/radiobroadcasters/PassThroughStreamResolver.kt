/*
 * Returns every stream URL unchanged, with no rewriting.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

class PassThroughStreamResolver : BroadcasterUrlResolver {
    override fun resolveUrl(streamToPlay: String): String = streamToPlay
}
