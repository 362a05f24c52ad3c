/*
 * Turns ExoPlayer's HLS manifest into a StreamManifest. One stream URI, taken from the first
 * variant or else the first audio rendition, is mapped to the media playlist's segments with
 * absolute URLs. Any missing piece yields null instead of a partial manifest.
 */
package com.telrazo.bookshelf.view_valvivel.video.hls;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.util.UriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HlsManifestBuilder {

    /**
     * Builds a manifest keyed by the first playlist URI of the master playlist,
     * holding the segments of the media playlist.
     */
    public static StreamManifest buildManifest(HlsManifest playlist) {
        if (playlist == null) return null;

        HlsMediaPlaylist mediaPlaylist = playlist.mediaPlaylist;
        HlsMultivariantPlaylist masterPlaylist = playlist.multivariantPlaylist;

        // Both playlists are required: the master gives the stream URI and name, the media
        // playlist gives the segments.
        if (masterPlaylist == null || mediaPlaylist == null) {
            return null;
        }

        // 取第一个
        Uri uri = null;
        List<HlsMultivariantPlaylist.Variant> variants = masterPlaylist.variants;
        if (variants != null && variants.size() > 0 && variants.get(0).url != null) {
            uri = variants.get(0).url;
        }

        // 取第一个
        List<HlsMultivariantPlaylist.Rendition> audios = masterPlaylist.audios;
        // Audio renditions are consulted only when no variant URL was found; a null rendition URL
        // leaves uri null, and the method then returns null.
        if (uri == null && audios != null && audios.size() > 0) {
            uri = audios.get(0).url;
        }

        if (uri == null) {
            return null;
        }

        // The name prefers the master's base URI and falls back to the media playlist's.
        String name = masterPlaylist.baseUri;
        if (TextUtils.isEmpty(name)) {
            name = mediaPlaylist.baseUri;
        }
        String type = uri.toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return null;
        }
        // Type 1 is the only type this builder produces.
        StreamManifest manifest = new StreamManifest(1, name);
        HashMap<String, List<Segment>> map = new HashMap<>();
        List<Segment> segments = new ArrayList<>();
        for (HlsMediaPlaylist.Segment segment : mediaPlaylist.segments) {
            segments.add(new Segment(
                    UriUtil.resolve(mediaPlaylist.baseUri, segment.url), segment.durationUs, segment.relativeStartTimeUs));
        }
        // The map holds exactly one entry, keyed by the stream URI string rather than by the name.
        map.put(type, segments);
        manifest.setSegments(map);
        return manifest;
    }

}
