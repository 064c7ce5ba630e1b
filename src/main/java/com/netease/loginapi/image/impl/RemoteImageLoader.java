/*
 * Downloads an image with a synchronous HTTP GET and decodes it into a Bitmap, streaming the body
 * into memory, into a temp file in the app cache, or into both. The choice comes from the
 * Content-Length or Accept-Length header and from whether a writable temp file could be made.
 * fetch runs on the caller's thread, while progress is posted to a main-looper Handler that calls
 * the task's Progressable there. The stop flag set by stop() is checked before the request, on
 * each read chunk and after the copy; when it is set, fetch returns null.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageLoader;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.Progressable;
import com.netease.loginapi.image.TaskInput;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * @description 从远程服务器加载图片。
 */
public class RemoteImageLoader implements ImageLoader {

    /**
     * Size in bytes of each read from the response stream.
     */
    private static final int BUFFER_SIZE = 2048;

    private Handler mHandler;

    /**
     * Nothing here clears this flag, so after stop() every later fetch on this instance returns
     * null before making a request.
     */
    boolean stop;

    public RemoteImageLoader() {
        // Bound to the main looper so that Progressable callbacks run on the UI thread whatever
        // thread calls fetch; messages whose obj is not a ProgressObj are consumed and ignored.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Object o = msg.obj;
                if (o instanceof ProgressObj) {
                    ProgressObj progress = (ProgressObj) o;
                    progress.progressable.onProgress(progress.percent);
                }
                return true;
            }
        });
    }

    @Override
    public ImageResult fetch(TaskInput input) throws ImageException {
        HttpResponse response = null;
        File availableFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The temp file is named img_*_tmp; if the cache dir is null or the file is not
            // writable, availableFile stays null and only the in-memory path remains.
            File cachePath = URSdk.getContext().getCacheDir();
            if (cachePath != null) {
                availableFile = File.createTempFile("img_", "_tmp", cachePath);
            } else {
                print("#读取本地图片缓存文件夹失败。");
            }

            if ((availableFile != null) && (!availableFile.canWrite())) {
                print("#创建本地图片缓存失败，文件不可写。");
                availableFile = null;
            }
            if (stop) {
                return null;
            }

            // fetch from internet.
            response = URSHttp.sync().create().get(input.uri, input.params);// 同步方式请求图片
            // 206 is accepted alongside 200; any other status becomes a NORMAL ImageException
            // carrying the code, which the catch below rewraps through ImageException.from.
            int code = response.getStatusLine().getStatusCode();
            //响应码不为正确时处理
            if (code != 200 && code != 206) {
                throw new ImageException(ImageException.SeriousLevel.NORMAL, code + "");
            }

            //文件大小
            int contentLength = 0;
            {
                List<Header> headers = response.getHeaders("Content-Length");
                if (headers != null && headers.size() > 0) {
                    // A non-numeric header makes Integer.valueOf throw, and the catch turns that
                    // into an ImageException.
                    contentLength = Integer.valueOf(headers.get(0).getValue());
                }

                // 没有 Content-Length 时尝试 Accept-Length
                if (contentLength == 0) {
                    headers = response.getHeaders("Accept-Length");
                    if (headers != null && headers.size() > 0) {
                        contentLength = Integer.valueOf(headers.get(0).getValue());
                    }
                }

            }

            //将文件写入到byte[]中条件限制
            // 满足下列条件则写入内存
            // 在大小只能允许内存1/3范围内。
            boolean fetchInMem = ((contentLength != 0) && (contentLength <= MAX_IN_MEM_SIZE / 3));
            // 既不能写入内存也无法写入文件时失败
            if ((availableFile == null) && !fetchInMem) {
                // Reached when the length is unknown (0) or above a third of MAX_IN_MEM_SIZE and
                // there is no writable temp file.
                print("#图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求。");

                throw new ImageException(ImageException.SeriousLevel.SERIOUS,
                        "图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求");
            }

            if (!fetchInMem) {
                print("#图片大小超过限定值，将写入本地后再读取。file length:" + contentLength);
            }

            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            InputStream inputStream = response.getContent();

            // When a temp file exists it is written even in memory mode, so small images are
            // buffered twice and the returned path still names the file.
            ByteArrayOutputStream byteArrayOutputStream = fetchInMem ? new ByteArrayOutputStream(contentLength) : null;
            fileOutputStream = availableFile != null ? new FileOutputStream(availableFile) : null;
            long transfer = 0L;
            //初始显示进度条
            if (contentLength == 0) {
                if (input.getProgressable() != null) {
                    // With an unknown length, a single -1 is sent before reading instead of
                    // fractions.
                    Message message = mHandler.obtainMessage();
                    message.obj = new ProgressObj(-1, input.getProgressable());
                    mHandler.sendMessage(message);
                }
            }
            while ((len = inputStream.read(buf)) != -1) {
                if (stop) {
                    break;
                }
                if (input.getProgressable() != null && contentLength != 0) {
                    Message message = mHandler.obtainMessage();
                    // Fraction after this chunk, posted before the chunk is written: transfer 2048
                    // plus len 2048 with contentLength 10000 gives 0.4096.
                    message.obj = new ProgressObj((float) ((double) (transfer + len) / contentLength), input.getProgressable());
                    mHandler.sendMessage(message);
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.write(buf, 0, len);
                }
                if (fileOutputStream != null) {
                    fileOutputStream.write(buf, 0, len);
                }
                transfer += len;
            }

            // Streams are closed before decoding so the file is complete when BitmapUtils reads it
            // by path.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
            if (stop) {
                // Cancelled during the copy: the partial file is deleted and any buffered bytes
                // are dropped.
                if (availableFile != null && availableFile.exists()) {
                    availableFile.delete();
                }
                return null;
            }

            Bitmap bitmap = null;
            ImageCompressArgs compressArgs = input.getCompressArgs();

            // Memory mode decodes from the byte array even when the file was also written.
            if (fetchInMem) {
                bitmap = BitmapUtils.compress(byteArrayOutputStream.toByteArray(), compressArgs);
            } else if (availableFile != null) {
                bitmap = BitmapUtils.compress(availableFile.getAbsolutePath(), compressArgs);
            }
            // The path stays empty when there is no temp file; on success the file is kept and its
            // path goes to the caller.
            String path = "";

            if (availableFile != null) {
                path = availableFile.getAbsolutePath();
            }

            return new ImageResult(path, bitmap);
        } catch (Exception e) {
            // A failed fetch closes and removes its temp file.
            try {
                // On any exception the stream is closed and the temp file deleted before
                // rethrowing, so a failed fetch leaves no file behind.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception ignore) {
            }
            if (availableFile != null) {
                availableFile.delete();
            }
            throw ImageException.from(e);
        } finally {
            // Runs on every exit, including the early null returns.
            if (null != response) {
                response.close();
            }
        }
    }

    @Override
    public void stop() {
        stop = true;
    }

    /**
     * Carries a fraction, or -1 for unknown length, together with its target Progressable from the
     * fetching thread to the main handler.
     */
    static class ProgressObj {
        public float percent;
        public Progressable progressable;

        public ProgressObj(float percent, Progressable progressable) {
            this.percent = percent;
            this.progressable = progressable;
        }
    }

    private void print(Object o) {
    }
}
