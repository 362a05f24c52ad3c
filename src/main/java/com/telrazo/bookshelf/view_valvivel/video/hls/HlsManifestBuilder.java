package com.telrazo.bookshelf.view_valvivel.video.hls;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.source.hls.h;
import com.google.android.exoplayer2.source.hls.playlist.d;
import com.google.android.exoplayer2.source.hls.playlist.e;
import com.google.android.exoplayer2.util.ac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Returns null when the playlist, either of its parts, a usable URI or a name is missing.
 * Otherwise every segment is stored under one URI-string key, so the map always has exactly one
 * entry.
 */
public class HlsManifestBuilder {

    /**
     * Builds a manifest keyed by the first playlist URI of the master playlist,
     * holding the segments of the media playlist.
     */
    public static StreamManifest buildManifest(h playlist) {
        if (playlist == null) return null;

        e mediaPlaylist = playlist.b;
        d masterPlaylist = playlist.a;

        if (masterPlaylist == null || mediaPlaylist == null) {
            return null;
        }

        // 取第一个
        Uri uri = null;
        List<d.a> variants = masterPlaylist.d;
        if (variants != null && variants.size() > 0 && variants.get(0).a != null) {
            uri = variants.get(0).a;
        }

        // 取第一个
        List<d.b> audios = masterPlaylist.c;
        // Audio renditions are only consulted when no variant gave a URI.
        if (uri == null && audios != null && audios.size() > 0) {
            uri = audios.get(0).a;
        }

        if (uri == null) {
            return null;
        }

        // The master playlist's name wins. The media playlist's name is used only when the
        // master's is empty.
        String name = masterPlaylist.n;
        if (TextUtils.isEmpty(name)) {
            name = mediaPlaylist.n;
        }
        String type = uri.toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return null;
        }
        StreamManifest manifest = new StreamManifest(1, name);
        HashMap<String, List<Segment>> map = new HashMap<>();
        List<Segment> segments = new ArrayList<>();
        for (e.a segment : mediaPlaylist.l) {
            segments.add(new Segment(
                    ac.b(type, segment.a), segment.c, segment.f));
        }
        map.put(type, segments);
        manifest.setSegments(map);
        return manifest;
    }

}
