/*
 * Runs on the GL thread as the GLSurfaceView renderer, while UI calls arrive from other threads;
 * volatile flags carry requests between them. onSurfaceCreated makes the external texture and the
 * shader program and gives the texture to the engine. Each onDrawFrame takes in the newest camera
 * image, draws it with the tilt-shift shader, answers a pending capture by reading back that frame
 * and, while recording, draws the same frame again into the recorder's EGL surface. The preview
 * starts once the camera is open and the surface is ready, from whichever of the two happens
 * second.
 */
package com.camera.function.main.glessential;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.camera.function.main.constant.Rotation;
import com.camera.function.main.engine.CameraEngine;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.CameraDirectory;
import com.camera.function.main.util.StateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's OES texture on the preview, with the tilt-shift blur it is given; opens and
 * closes the camera with the screen; hands photos (JPEG from the camera, or the rendered frame) to
 * the activity; and records video by drawing each frame into a MediaRecorder surface as well.
 */
public class GLRender implements GLSurfaceView.Renderer {

    /**
     * The engine calls one of these for a photo: either it already has a JPEG, or it asks for the
     * rendered frame to be captured.
     */
    public interface PictureCallback {
        void onJpegTaken(byte[] jpeg);

        void onShutterRequested();
    }

    /**
     * Receives a whole burst at once; each JPEG goes to the activity in list order.
     */
    public interface PhotoBatchCallback {
        void onBurstCaptured(List<byte[]> jpegs);
    }

    /**
     * vPos maps clip space from -1..1 to 0..1 with y pointing up, the space the tilt centre and
     * radius use; texture coordinates pass through the engine's transform matrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPos;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vPos = aPosition.xy * 0.5 + 0.5;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    // Tilt-shift: outside the sharp area (a circle, or a horizontal band) the frame is mixed with
    // a 9-tap blur, more the farther from the area's edge.
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform int uMode;\n"
            + "uniform vec2 uCenter;\n"
            + "uniform float uRadius;\n"
            + "uniform vec2 uTexel;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPos;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "  if (uMode == 0) { gl_FragColor = color; return; }\n"
            + "  float d = uMode == 1 ? distance(vPos, uCenter) : abs(vPos.y - uCenter.y);\n"
            + "  float amount = clamp((d - uRadius) / max(uRadius, 0.05), 0.0, 1.0);\n"
            + "  vec4 blur = vec4(0.0);\n"
            + "  for (int x = -1; x <= 1; x++) {\n"
            + "    for (int y = -1; y <= 1; y++) {\n"
            + "      blur += texture2D(uTexture, vTexCoord + vec2(float(x), float(y)) * uTexel * 4.0);\n"
            + "    }\n"
            + "  }\n"
            + "  gl_FragColor = mix(color, blur / 9.0, amount);\n"
            + "}\n";

    /**
     * A four-vertex triangle strip that covers the whole viewport; TEX_COORDS match it corner for
     * corner before the texture matrix is applied.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final CameraPreviewActivity activity;
    private final CameraEngine engine;
    /**
     * Filled by engine.updateTexture on every frame and sent as uTexMatrix.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Direct buffers in native order, as glVertexAttribPointer needs.
     */
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texBuffer = toBuffer(TEX_COORDS);

    private volatile boolean frontCamera;
    private volatile boolean surfaceReady;
    /**
     * Together with surfaceReady, this decides who starts the preview: resumeCamera or
     * onSurfaceCreated, whichever finds the other already done.
     */
    private boolean cameraOpen;
    private int program;
    private int textureId;
    private int width;
    private int height;

    /**
     * 0 is off, 1 radial (a circle) and 2 linear (a horizontal band), passed to the shader as
     * uMode.
     */
    private volatile int tiltMode;
    /**
     * The centre in 0..1 of the view, with y pointing up.
     */
    private volatile float tiltX = 0.5f;
    private volatile float tiltY = 0.5f;
    /**
     * In view widths. For example, with a radius of 0.25, a pixel 0.375 from the centre gets
     * amount (0.375 - 0.25) / 0.25 = 0.5, so it is half blurred, and blur is full from twice the
     * radius outward. The divisor is at least 0.05, so a tiny radius still fades over 0.05.
     */
    private volatile float tiltRadius = 0.3f;

    /**
     * Set from any thread; the GL thread clears it when it reads back the next frame.
     */
    private volatile boolean captureRequested;

    private MediaRecorder recorder;
    private volatile boolean recording;
    private String videoPath;
    /**
     * Made on the GL thread at the first frame drawn while recording, and destroyed on the first
     * frame after recording stops.
     */
    private EGLSurface recordSurface;

    public GLRender(CameraPreviewActivity activity, CameraEngine engine) {
        this.activity = activity;
        this.engine = engine;
        engine.setPhotoListener(new PictureCallback() {
            @Override
            public void onJpegTaken(byte[] jpeg) {
                GLRender.this.onJpegTaken(jpeg);
            }

            @Override
            public void onShutterRequested() {
                GLRender.this.onShutterRequested();
            }
        });
        engine.setBurstListener(new PhotoBatchCallback() {
            @Override
            public void onBurstCaptured(List<byte[]> jpegs) {
                GLRender.this.onBurstCaptured(jpegs);
            }
        });
    }

    /**
     * 4 bytes per float; the position is reset so GL reads from the start.
     */
    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Opens the other camera; the preview continues on the same texture.
     */
    public void switchCamera() {
        // The side is flipped before the restart, so the engine and isFrontCamera agree.
        frontCamera = !frontCamera;
        engine.restartCamera(frontCamera);
    }

    /**
     * Only records the side; the next openCamera uses it, and an open camera is not changed.
     */
    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    // ---------- camera with the screen ----------

    public void resumeCamera() {
        // Does nothing when the camera is already open, so repeated resumes do not reopen it.
        if (!cameraOpen) {
            engine.openCamera(frontCamera);
            cameraOpen = true;
            // Without a surface the engine has no texture yet, so onSurfaceCreated starts the
            // preview later.
            if (surfaceReady) {
                engine.startPreview();
            }
        }
    }

    public void releaseCameraResources() {
        // Any recording is finished before the camera closes.
        if (recording) {
            stopVideoRecording();
        }
        stopCamera();
    }

    public void stopCamera() {
        if (cameraOpen) {
            engine.stopPreview();
            engine.releaseCamera();
            cameraOpen = false;
        }
    }

    public void release() {
        releaseCameraResources();
        // Marks the surface gone, so a later resumeCamera waits for onSurfaceCreated before
        // starting the preview.
        surfaceReady = false;
    }

    /**
     * NV21 preview frame from the engine's preview callback; handed to the face detector.
     */
    public void postEvent(int what, byte[] nv21, Camera camera) {
        // Only event 0 carries a preview frame; other events are ignored.
        if (what == 0) {
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                activity.getFaceDetector().onPreviewFrame(size.width, size.height,
                        Rotation.fromInt(engine.getCameraOrientation()), frontCamera, nv21, size.width);
            } catch (RuntimeException e) {
                // The camera was released while the frame was on its way.
            }
        }
    }

    // ---------- tilt-shift ----------

    public void setRadialTiltShift(boolean enabled) {
        // Turning one mode on replaces the other. Turning a mode off clears it only if it is the
        // current one, so setLinearTiltShift(false) while radial is on leaves radial on.
        tiltMode = enabled ? 1 : (tiltMode == 1 ? 0 : tiltMode);
    }

    public void setLinearTiltShift(boolean enabled) {
        tiltMode = enabled ? 2 : (tiltMode == 2 ? 0 : tiltMode);
    }

    /**
     * Centre and radius in view pixels, from the round tilt-shift frame.
     */
    public void setRadialTiltShiftParams(float cx, float cy, float radius) {
        setTiltParams(cx, cy, radius);
    }

    /**
     * Band centre and height in view pixels, from the linear tilt-shift frame (its radius is the
     * band's full height: the edges are at cy - radius / 2 and cy + radius / 2).
     */
    public void setLinearTiltShiftParams(float cx, float cy, float radius) {
        // For a 1080×1920 view and a 400 px band, 400 / 2 * 1080 / 1920 = 112.5, and setTiltParams
        // turns that into 112.5 / 1080 ≈ 0.104, which is 200 / 1920, the half band in view
        // heights. Math.max(1, …) avoids dividing by zero before layout.
        int w = Math.max(1, activity.getGlRootView().getWidth());
        int h = Math.max(1, activity.getGlRootView().getHeight());
        // setTiltParams divides by the width; the shader compares the vertical distance from the
        // centre, in view heights, with the band's half height.
        setTiltParams(cx, cy, radius / 2f * w / h);
    }

    private void setTiltParams(float cx, float cy, float radius) {
        int w = Math.max(1, activity.getGlRootView().getWidth());
        int h = Math.max(1, activity.getGlRootView().getHeight());
        // For a 1080×1920 view, cx 540, cy 480 and radius 270 give a centre of (0.5, 0.75) and a
        // radius of 0.25.
        tiltX = cx / w;
        // GL's y axis points up.
        tiltY = 1f - cy / h;
        tiltRadius = radius / w;
        // The uniforms are read only in drawFrame, so a redraw is requested to show the new
        // values.
        activity.getGlRootView().requestRender();
    }

    // ---------- GL ----------

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        // The external texture that camera frames land in; it is set to linear filtering and edge
        // clamping, since external textures allow no mipmaps or repeat.
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = buildProgram();
        // This happens before surfaceReady is set, so resumeCamera never starts a preview before
        // the texture has reached the engine.
        engine.initTexture(textureId);
        surfaceReady = true;
        // Covers a camera that was opened before the surface existed.
        if (cameraOpen) {
            engine.startPreview();
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int buildProgram() {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(p, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(p);
        return p;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for the readback, the texel size and the recorder's video size.
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Takes the newest camera image into the texture and fills texMatrix; the returned
        // timestamp stamps the recorded frame.
        long timestamp = engine.updateTexture(texMatrix);
        drawFrame();
        // The readback happens right after drawing and before the buffer swap, so glReadPixels
        // sees this frame.
        if (captureRequested) {
            captureRequested = false;
            Bitmap frame = readFrame();
            if (frame != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // GL rows come bottom-up, so the image is flipped before being encoded as JPEG at
                // quality 100.
                flipVertically(frame).compress(Bitmap.CompressFormat.JPEG, 100, out);
                activity.onPictureTaken(out.toByteArray());
            }
        }
        if (recording) {
            drawToRecorder(timestamp);
        } else if (recordSurface != null) {
            EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), recordSurface);
            recordSurface = null;
        }
    }

    /**
     * Draws the current camera texture into the bound surface.
     */
    public void drawFrame() {
        // Nothing is drawn until onSurfaceCreated has built the program.
        if (program == 0) {
            return;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, so the stride is 8 bytes.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // The tilt values are read on every draw, so changes from other threads show on the next
        // frame.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMode"), tiltMode);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uCenter"), tiltX, tiltY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRadius"), tiltRadius);
        // One viewport pixel in texture units; the shader samples 4 of these apart on each side,
        // so the blur spans 8 pixels.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexel"), 1f / Math.max(1, width), 1f / Math.max(1, height));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Texture unit 0, to match glActiveTexture above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * The drawn frame, bottom row first as GL reads it.
     */
    public Bitmap readFrame() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // 4 bytes per RGBA pixel, so a 1080×1920 frame needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        // ARGB_8888 stores its pixels as RGBA bytes in memory, so the read bytes copy over without
        // conversion.
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public static Bitmap flipVertically(Bitmap bitmap) {
        Matrix m = new Matrix();
        // A scale of -1 on y swaps top and bottom.
        m.postScale(1f, -1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    // ---------- photos ----------

    public void onJpegTaken(byte[] jpeg) {
        // A JPEG from the camera goes to the activity unchanged, without the preview's shader
        // effects.
        activity.onPictureTaken(jpeg);
    }

    /**
     * The photo must hold what the preview shows (filters, overlays): it is read from the next
     * drawn frame.
     */
    public void onShutterRequested() {
        // onDrawFrame picks up the flag on the GL thread, and the render request makes sure a
        // frame is drawn.
        captureRequested = true;
        activity.getGlRootView().requestRender();
    }

    public void onBurstCaptured(List<byte[]> jpegs) {
        for (byte[] jpeg : jpegs) {
            activity.onPictureTaken(jpeg);
        }
    }

    // ---------- video ----------

    /**
     * Starts a MediaRecorder on a surface (and the microphone); each drawn frame is drawn into
     * that surface too. The file goes to the save folder as VID_*.mp4.
     */
    public void startVideoRecording() {
        try {
            // videoPath is set before the recorder starts, so getVideoPath names this file even if
            // the start fails.
            File file = new CameraDirectory(activity).createOutputFile(StateUtil.getVideoFileName());
            videoPath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            // Sources come before the output format and encoders after it, as MediaRecorder's
            // order of setup requires.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The size is rounded down to even numbers, at least 2: a 1081×1921 view records at
            // 1080×1920.
            recorder.setVideoSize(Math.max(2, width & ~1), Math.max(2, height & ~1));
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(8000000);
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; from the next onDrawFrame on, frames go to the
            // recorder as well.
            recording = true;
        } catch (Exception e) {
            // Any failure drops the recorder and leaves recording off, and no error reaches the
            // caller.
            releaseRecorder();
        }
    }

    public void pauseRecording() {
        // MediaRecorder.pause and resume exist from Android N (API 24) on; on older systems these
        // calls do nothing.
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
    }

    public void resumeRecording() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
    }

    public void stopVideoRecording() {
        // Cleared first, so the GL thread stops drawing into the recorder's surface and frees it
        // on its next frame.
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // no frame was recorded: the file is unusable
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        // Also cleared here, so a failed start never leaves the flag set.
        recording = false;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The file of the last recording started.
     */
    public String getVideoPath() {
        return videoPath;
    }

    private void drawToRecorder(long timestampNs) {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // Made once per recording, with the same EGL config as the current context, so that
        // context can draw into it.
        if (recordSurface == null) {
            int[] configId = new int[1];
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            recordSurface = EGL14.eglCreateWindowSurface(display, configs[0], recorder.getSurface(), new int[]{EGL14.EGL_NONE}, 0);
        }
        // Switches the current context to the recorder's surface and draws the same frame again.
        EGL14.eglMakeCurrent(display, recordSurface, recordSurface, context);
        drawFrame();
        // Stamps the encoded frame with the texture's timestamp from updateTexture instead of the
        // time of drawing.
        EGLExt.eglPresentationTimeANDROID(display, recordSurface, timestampNs);
        EGL14.eglSwapBuffers(display, recordSurface);
        // Restores the view's own surfaces, so GLSurfaceView's next swap goes to the screen.
        EGL14.eglMakeCurrent(display, draw, read, context);
    }
}
