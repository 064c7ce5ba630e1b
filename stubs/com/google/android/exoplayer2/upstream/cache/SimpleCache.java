// Stand-in for ExoPlayer 2.7 (not served): keeps each cached resource as a file in the cache folder.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".exo";
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public synchronized File getCachedFile(String key) {
        File file = fileFor(key);
        if (!file.exists()) return null;
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    @Override
    public File startFile() throws IOException {
        return File.createTempFile("part", ".tmp", cacheDir);
    }

    @Override
    public synchronized void commitFile(File file, String key) throws IOException {
        File target = fileFor(key);
        if (!file.renameTo(target)) {
            file.delete();
            throw new IOException("Could not keep " + target);
        }
        // The evictor gets every committed file on each commit, ordered by file time. ExoPlayer
        // instead reports spans as they are added, touched and removed.
        evictor.onCacheChanged(cacheDir.listFiles((dir, name) -> name.endsWith(SUFFIX)));
    }

    private File fileFor(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name + SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
