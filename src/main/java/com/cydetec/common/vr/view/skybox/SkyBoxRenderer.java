/*
 * GLSurfaceView renderer that draws a cube-map skybox around a camera at the origin. Other threads
 * set the face URLs, base angles, quaternion, fov and drag deltas. The GL thread uploads the faces
 * from VrImageCache when setCubeMap has marked them dirty, then builds projection * view * model
 * each frame. The listener hears onLoadTextureFail when a face is missing, onLoadFinished after
 * the first frame drawn with new faces, and onRotate with a JSON view state when a touch ends. The
 * object lock guards the face array and texture flags shared between threads.
 */
package com.cydetec.common.vr.view.skybox;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.google.gson.Gson;
import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.bean.RouteBackBean;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.view.NativeVRView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 天空盒渲染：六张面图组成立方体贴图，相机在中心按经纬度旋转。
 * 经纬度（弧度）、fov（角度）保存在普通字段里，与 GL 无关；拖动的 delta 为角度。
 */
public class SkyBoxRenderer implements GLSurfaceView.Renderer {

    private static final float DEFAULT_FOV = 80f;
    /**
     * Pinch zoom keeps the current fov between 30 and 120 degrees.
     */
    private static final float MIN_FOV = 30f;
    private static final float MAX_FOV = 120f;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVP;\n"
                    + "attribute vec3 aPos;\n"
                    + "varying vec3 vDir;\n"
                    + "void main() {\n"
                    + "  vDir = aPos;\n"
                    + "  gl_Position = uMVP * vec4(aPos, 1.0);\n"
                    + "}\n";
    // 立方体贴图是左手坐标，翻转 z 使面图在右手坐标里不镜像
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform samplerCube uTex;\n"
                    + "varying vec3 vDir;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = textureCube(uTex, vec3(vDir.x, vDir.y, -vDir.z));\n"
                    + "}\n";

    /**
     * The eight corners of a cube of side 2 centred on the origin, three floats each. The camera
     * sits inside the cube.
     */
    private static final float[] VERTICES = {
            -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1,
            -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1};
    /**
     * Twelve triangles, two per face, indexing VERTICES. Culling is disabled, so winding never
     * hides a face.
     */
    private static final short[] INDICES = {
            0, 1, 2, 0, 2, 3, // z-
            4, 6, 5, 4, 7, 6, // z+
            0, 3, 7, 0, 7, 4, // x-
            1, 5, 6, 1, 6, 2, // x+
            3, 2, 6, 3, 6, 7, // y+
            0, 4, 5, 0, 5, 1}; // y-

    private NativeVRView.VRViewListener mListener;
    // 顺序同 GL_TEXTURE_CUBE_MAP_POSITIVE_X 起的六个面：右、左、上、下、前、后
    private String[] mFaces;
    /**
     * Set by setCubeMap and by a new GL context; cleared once per upload attempt in onDrawFrame,
     * under the object lock.
     */
    private boolean mTextureDirty;
    /**
     * True only once all six faces are uploaded into the current context. Until then, frames show
     * only the clear colour.
     */
    private boolean mTextureReady;
    /**
     * Makes onLoadFinished fire once per setCubeMap, on the first frame actually drawn.
     */
    private boolean mLoadReported;

    /**
     * Baseline for getTrueFovScale, kept separate from the zoomed mFov.
     */
    private float mInitFov = DEFAULT_FOV;
    private float mFov = DEFAULT_FOV;
    private List<Double> mPosition;
    /**
     * Panorama orientation from initQuaternion, identity until then, applied to vertices before
     * the view rotation.
     */
    private final float[] mModel = new float[16];
    /**
     * Radians. The current latitude and longitude are these values plus the drag deltas.
     */
    private float mInitLatitude;
    private float mInitLongitude;
    /**
     * Total drag in degrees measured from the base angles. Written by the touch side and read by
     * the GL thread, hence volatile. The setters replace the value rather than add to it.
     */
    private volatile float mDeltaX;
    private volatile float mDeltaY;

    /**
     * GL object names, valid only in the context created by the latest onSurfaceCreated.
     */
    private int mProgram;
    private int mTextureId;
    /**
     * Width divided by height; stays 1 until the first onSurfaceChanged.
     */
    private float mAspect = 1f;
    private FloatBuffer mVertexBuffer;
    private ShortBuffer mIndexBuffer;
    private final float[] mProjection = new float[16];
    private final float[] mView = new float[16];
    private final float[] mTemp = new float[16];
    private final float[] mMvp = new float[16];

    public SkyBoxRenderer(Context context) {
        // The context is not kept. The identity model leaves the panorama unrotated if
        // initQuaternion is never called.
        Matrix.setIdentityM(mModel, 0);
    }

    public void setOnViewListener(NativeVRView.VRViewListener listener) {
        mListener = listener;
    }

    /**
     * The arguments arrive in a different order from storage: up/down and front/back are swapped
     * into place, so index i matches POSITIVE_X + i. The upload itself happens on the next frame
     * on the GL thread.
     */
    public synchronized void setCubeMap(String right, String left, String down, String up, String back, String front) {
        mFaces = new String[]{right, left, up, down, front, back};
        mTextureDirty = true;
        mLoadReported = false;
    }

    public void initFov(int fov) {
        // A non-positive fov falls back to 80. Only mFov is clamped, so initFov(150) gives
        // mInitFov 150, mFov 120 and getTrueFovScale 1.25.
        mInitFov = fov > 0 ? fov : DEFAULT_FOV;
        mFov = clampFov(mInitFov);
    }

    public void initPosition(List<Double> position) {
        // 天空盒在无穷远处，相机位置不影响画面，只保存
        mPosition = position;
    }

    /**
     * 全景图自身的朝向
     */
    public void initQuaternion(double x, double y, double z, double w) {
        // Normalizing first lets a non-unit quaternion still give a pure rotation; a zero-length
        // quaternion resets to identity.
        double n = Math.sqrt(x * x + y * y + z * z + w * w);
        if (n == 0) {
            Matrix.setIdentityM(mModel, 0);
            return;
        }
        x /= n;
        y /= n;
        z /= n;
        w /= n;
        // 列主序
        mModel[0] = (float) (1 - 2 * (y * y + z * z));
        mModel[1] = (float) (2 * (x * y + z * w));
        mModel[2] = (float) (2 * (x * z - y * w));
        mModel[3] = 0;
        mModel[4] = (float) (2 * (x * y - z * w));
        mModel[5] = (float) (1 - 2 * (x * x + z * z));
        mModel[6] = (float) (2 * (y * z + x * w));
        mModel[7] = 0;
        mModel[8] = (float) (2 * (x * z + y * w));
        mModel[9] = (float) (2 * (y * z - x * w));
        mModel[10] = (float) (1 - 2 * (x * x + y * y));
        mModel[11] = 0;
        mModel[12] = 0;
        mModel[13] = 0;
        mModel[14] = 0;
        // Rotation only: translation stays zero, because the skybox sits at infinity.
        mModel[15] = 1;
    }

    public void initLatitude(float latitude) {
        mInitLatitude = latitude;
    }

    public void initLongitude(float longitude) {
        mInitLongitude = longitude;
    }

    /**
     * 双指缩放：times > 1 放大（fov 变小），fov 限制在 [MIN_FOV, MAX_FOV]
     */
    public void setFovScale(float times) {
        // Non-positive factors are ignored. From fov 80, times 2 gives 40, and times 4 gives 20,
        // which clamps to 30.
        if (times > 0) {
            mFov = clampFov(mFov / times);
        }
    }

    public float getTrueFovScale() {
        // Zoom relative to the initial fov: an initial 80 and a current 40 give 2.
        return mInitFov / mFov;
    }

    public float getTrueFov() {
        return mFov;
    }

    public void setDeltaX(float deltaX) {
        mDeltaX = deltaX;
    }

    public void setDeltaY(float deltaY) {
        mDeltaY = deltaY;
    }

    public void onTouchUp() {
        // The deltas are not folded into the base angles here, so later setDeltaX/Y values still
        // count from the initial angles.
        NativeVRView.VRViewListener listener = mListener;
        if (listener != null) {
            listener.onRotate(getRouteBackBeanStr());
        }
    }

    private float getLatitude() {
        double max = Math.PI / 2;
        // Latitude is clamped to ±π/2 so the camera cannot flip over a pole; base 0 with deltaY
        // 120 gives π/2. Longitude is left unbounded.
        return (float) Math.max(-max, Math.min(max, mInitLatitude + Math.toRadians(mDeltaY)));
    }

    private float getLongitude() {
        return (float) (mInitLongitude + Math.toRadians(mDeltaX));
    }

    public String getRouteBackBeanStr() {
        // All three values are sent as strings: latitude and longitude in radians, fov in degrees.
        RouteBackBean bean = new RouteBackBean(String.valueOf(getLatitude()),
                String.valueOf(getLongitude()), String.valueOf(mFov));
        return new Gson().toJson(bean);
    }

    public void destoryView() {
        // Only drops the listener; GL objects belong to the context and are not freed here.
        mListener = null;
    }

    private static float clampFov(float fov) {
        return Math.max(MIN_FOV, Math.min(MAX_FOV, fov));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Client-side vertex arrays need direct buffers in native byte order. 24 floats take 96
        // bytes and 36 shorts take 72.
        mVertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(VERTICES).position(0);
        mIndexBuffer = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mIndexBuffer.put(INDICES).position(0);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTextureId = ids[0];
        // Only the cube is drawn, so depth testing is unnecessary. Culling is off so faces show
        // from inside whatever their winding.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Runs whenever a GL context is created or recreated, so textures are uploaded again on
        // the next frame whenever faces were set.
        synchronized (this) {
            // 新的 GL 上下文，纹理要重新上传
            mTextureReady = false;
            mTextureDirty = mFaces != null;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Guards against a zero height; for example, 1080x1920 gives 0.5625.
        mAspect = height == 0 ? 1f : (float) width / height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            // The flag is cleared before uploading, so a failed upload is not retried until
            // setCubeMap or a new surface sets it again.
            if (mTextureDirty) {
                mTextureDirty = false;
                mTextureReady = uploadTexture();
            }
        }
        if (!mTextureReady) {
            return;
        }
        // Near 0.1 and far 10 bracket the cube corners, which lie about 1.73 from the camera.
        Matrix.perspectiveM(mProjection, 0, mFov, mAspect, 0.1f, 10f);
        // 相机朝向 = Ry(经度) * Rx(纬度)，视图矩阵取其逆
        Matrix.setRotateM(mView, 0, (float) -Math.toDegrees(getLatitude()), 1f, 0f, 0f);
        // android.opengl.Matrix takes degrees, so the radian angles are converted back and negated
        // to invert the camera rotation.
        Matrix.rotateM(mView, 0, (float) -Math.toDegrees(getLongitude()), 0f, 1f, 0f);
        // Multiplying the view by the model applies the panorama's own orientation to vertices
        // before the camera rotation.
        Matrix.multiplyMM(mTemp, 0, mView, 0, mModel, 0);
        Matrix.multiplyMM(mMvp, 0, mProjection, 0, mTemp, 0);

        GLES20.glUseProgram(mProgram);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        GLES20.glEnableVertexAttribArray(pos);
        // Stride of 12 bytes: three floats per vertex.
        GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 12, mVertexBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVP"), 1, false, mMvp, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mTextureId);
        // The cube map is bound to texture unit 0, and uTex is pointed at that same unit.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
        GLES20.glDisableVertexAttribArray(pos);

        // Reached only after a successful draw, because frames without a ready texture return
        // early.
        if (!mLoadReported) {
            mLoadReported = true;
            NativeVRView.VRViewListener listener = mListener;
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /**
     * 从 VrImageCache 取六张面图上传为立方体贴图，缺一张就回调失败
     */
    private boolean uploadTexture() {
        // Runs on the GL thread inside the object lock. All six bitmaps are fetched first, so
        // nothing is uploaded unless every face is cached and not recycled.
        Bitmap[] bitmaps = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            bitmaps[i] = mFaces[i] == null ? null : VrImageCache.getInstance().get(mFaces[i]);
            if (bitmaps[i] == null || bitmaps[i].isRecycled()) {
                // On a miss, the listener hears onLoadTextureFail once per upload attempt, and
                // frames stay empty.
                VrLog.d("%s SkyBoxRenderer face %s not in cache", VrLog.TAG_CACHE, mFaces[i]);
                NativeVRView.VRViewListener listener = mListener;
                if (listener != null) {
                    listener.onLoadTextureFail();
                }
                return false;
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mTextureId);
        for (int i = 0; i < 6; i++) {
            // Face i goes to target POSITIVE_X + i. texImage2D copies the pixels to GL, and the
            // bitmaps stay with the cache.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bitmaps[i], 0);
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping to the edge avoids sampling across face borders at the cube's seams.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return true;
    }
}
