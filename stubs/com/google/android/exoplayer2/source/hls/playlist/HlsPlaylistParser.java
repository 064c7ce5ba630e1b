// Stand-in for ExoPlayer 2.7 (not served): parses HLS master and media playlists (the tags this app's code reads).
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.trim().isEmpty()) lines.add(line.trim());
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + uri);
        }
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF") || line.startsWith("#EXT-X-MEDIA:")) return parseMaster(uri.toString(), lines);
        }
        return parseMedia(uri.toString(), lines);
    }

    private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines) {
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> audios = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        String streamInf = null;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                streamInf = line;
            } else if (line.startsWith("#EXT-X-MEDIA:") && attr(line, "URI") != null) {
                String type = attr(line, "TYPE");
                if ("AUDIO".equals(type)) audios.add(new HlsMasterPlaylist.HlsUrl(attr(line, "URI"), null));
                if ("SUBTITLES".equals(type)) subtitles.add(new HlsMasterPlaylist.HlsUrl(attr(line, "URI"), null));
            } else if (!line.startsWith("#") && streamInf != null) {
                // Only RESOLUTION is taken from the stream tag, while ExoPlayer also puts
                // BANDWIDTH and CODECS into the variant's Format.
                String resolution = attr(streamInf, "RESOLUTION");
                Format format = null;
                if (resolution != null && resolution.contains("x")) {
                    String[] wh = resolution.split("x");
                    format = new Format(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), 0);
                }
                variants.add(new HlsMasterPlaylist.HlsUrl(line, format));
                streamInf = null;
            }
        }
        return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }

    private static HlsMediaPlaylist parseMedia(String baseUri, List<String> lines) {
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        HlsMediaPlaylist.Segment init = null;
        long durationUs = 0, startUs = 0, offset = 0, length = C.LENGTH_UNSET;
        String keyUri = null;
        // Only EXTINF, EXT-X-KEY, EXT-X-BYTERANGE and EXT-X-MAP are read here. ExoPlayer also
        // reads the media sequence, discontinuities, target duration and end tag, which this loop
        // skips.
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                durationUs = (long) (Double.parseDouble(value.contains(",") ? value.substring(0, value.indexOf(',')) : value) * 1000000);
            } else if (line.startsWith("#EXT-X-KEY:")) {
                keyUri = "AES-128".equals(attr(line, "METHOD")) ? attr(line, "URI") : null;
            } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                String[] range = line.substring(17).split("@");
                length = Long.parseLong(range[0]);
                if (range.length > 1) offset = Long.parseLong(range[1]);
            } else if (line.startsWith("#EXT-X-MAP:")) {
                String range = attr(line, "BYTERANGE");
                long mapLength = range == null ? C.LENGTH_UNSET : Long.parseLong(range.split("@")[0]);
                long mapOffset = range == null || !range.contains("@") ? 0 : Long.parseLong(range.split("@")[1]);
                init = new HlsMediaPlaylist.Segment(attr(line, "URI"), 0, 0, null, mapOffset, mapLength);
            } else if (!line.startsWith("#")) {
                segments.add(new HlsMediaPlaylist.Segment(line, durationUs, startUs, keyUri, length == C.LENGTH_UNSET ? 0 : offset, length));
                // durationUs is not reset after a segment, so a URI line with no EXTINF of its own
                // reuses the last duration. ExoPlayer resets it to zero.
                startUs += durationUs;
                offset = length == C.LENGTH_UNSET ? 0 : offset + length;
                length = C.LENGTH_UNSET;
            }
        }
        return new HlsMediaPlaylist(baseUri, 0, init, segments);
    }

    private static String attr(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        if (!m.find()) return null;
        String value = m.group(1);
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }
}
