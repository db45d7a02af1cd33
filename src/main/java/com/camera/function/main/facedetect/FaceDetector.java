/*
 * Runs Firebase ML face detection on camera preview frames and turns the first detected face's
 * contour points into screen coordinates for a renderer. Frames arrive in onPreviewFrame, which
 * drops them unless detection is running, idle, available and not paused, records the frame
 * geometry and hands the NV21 bytes to detectFaces. The detector answers asynchronously through
 * onSuccess or onFailure, which store or clear the face list under the class monitor and then
 * clear busy so the next frame can be submitted. fillContours later reads that list under the same
 * monitor and writes 106 points into the caller's array, scaled from preview to screen, shifted
 * per camera mode and flipped for mirrored frames. start must come first, since it builds the
 * detector and starts the thread that sets running, while release and reset close the detector and
 * clear stored results together with CameraApplication.hasFace.
 */
package com.camera.function.main.facedetect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.camera.function.main.constant.Rotation;
import com.camera.function.main.effect.CameraFrameRenderer;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.PrefKeys;
import com.camera.function.main.util.PremiumChecker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import java.io.IOException;
import java.util.List;

/**
 * One instance is at once the frame renderer, the success and failure listener of every detection
 * task it starts, and the Runnable of its own start thread, so frames, results and the running
 * flag all meet in this object's fields.
 */
public class FaceDetector implements CameraFrameRenderer, OnFailureListener, OnSuccessListener, Runnable {


  /**
   * Told through onFrameProcessed each time a frame has been submitted to the detector, which
   * happens before that frame's result is known.
   */
  private CameraFrameListener listener;

  /**
   * -1 until setPreviewSize stores a real frame size, and again after reset; the stored values
   * serve both as the NV21 image size in detectFaces and as divisors for the screen scale in
   * fillContours.
   */
  private int previewWidth = -1;
  private int previewHeight = -1;
  /**
   * Copied from the frame's mirrorX flag; it selects the rotation tag given to the image in
   * detectFaces and the flipped x formula in fillContours.
   */
  private boolean fastMode;

  /**
   * Holds rotation.asInt() of the last stored frame; a rotation change on its own is enough for
   * setPreviewSize to store new values.
   */
  private int  lastRotation=0;


  /**
   * Built in start, or in detectFaces when still null; release and reset close it.
   */
  private FirebaseVisionFaceDetector detector;

  /**
   * Guards running, busy and unavailable while onPreviewFrame checks them and release clears them;
   * the face list uses FaceDetector.class instead, so submitting a frame and reading contours hold
   * different monitors.
   */
  final Object lock = new Object();
  /**
   * Becomes true only when run executes on the thread started by start; until then onPreviewFrame
   * drops every frame and release does nothing.
   */
  private boolean running = false;
  /**
   * True from submission in detectFaces until onSuccess or onFailure clears it; volatile because
   * those callbacks write it outside lock.
   */
  private volatile boolean busy = false;
  /**
   * Either null or a non-empty list, because setFaces stores null for an empty result; readers
   * therefore only check for null before calling faces.get(0).
   */
  private List<FirebaseVisionFace> faces;
  private int orientation = 0;

  /**
   * Set when start fails to build the detector; frames are then dropped until release clears it.
   */
  private boolean unavailable = false;

  /**
   * Only keeps the listener; the detector and the running flag come later from start.
   */
  public FaceDetector(CameraFrameListener listener) {
    this.listener = listener;

  }

  /**
   * Writes screen coordinates for the first stored face into contours[0][0] through
   * contours[0][105] and returns 1 when faces are stored or detection is paused, 0 when neither
   * holds. The row must already hold at least 106 PointF objects, since their x and y are set in
   * place. The whole method runs under FaceDetector.class, the monitor setFaces, getFaceCount and
   * onFailure also use, so the list cannot be replaced while points are copied.
   */
  @Override
  public int fillContours(PointF[][] contours, int contoursCount, int screenHeight, int uiWidth, int uiHeight) {
    synchronized (FaceDetector.class) {

      float sx, sy;
      float swp, shp, sl, st;
      // Scale factors between the preview frame and the screen
      if (ScreenUtils.getScreenWidth() * 1F > previewHeight * 1F && screenHeight * 1F > previewWidth * 1F) {

        // Preview width and height swap roles against the screen: screen width is divided by
        // previewHeight and screen height by previewWidth. For example, a 1280 by 720 preview on a
        // 1080 by 1920 screen gives sx = 1080 / 720 = 1.5 and sy = 1920 / 1280 = 1.5.
        sx = (ScreenUtils.getScreenWidth() * 1F * 1F / (previewHeight * 1F)) * 1F;
        sy = (screenHeight * 1F * 1F / (previewWidth * 1F)) * 1F;
      } else {
        sx = (ScreenUtils.getScreenWidth() * 1F * 1F / (previewHeight * 1F)) * 1F;
        sy = (screenHeight * 1F * 1F / (previewWidth * 1F)) * 1F;
      }

      swp = ScreenUtils.getScreenWidth() * 1F;
      // sl and st centre the uiWidth by uiHeight area within the screen, and every point is
      // shifted by them. For example, swp=1080 and uiWidth=1000 give sl=40 minus SizeUtils.dp2px(5F).
      sl = (swp - uiWidth) / 2F * 1F - SizeUtils.dp2px(5F) * 1F;
      // st centres vertically the way sl centres horizontally, with no dp adjustment; the mode
      // checks below may reduce it by bar heights, and since every y is py * sy - st, a smaller st
      // moves every point down by the same amount.
      shp = screenHeight * 1F;
      st = (shp - uiHeight) / 2F * 1F;
      // Read only to choose the offsets for indicator indexes 0 and 1.
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());

      // Horizontal offsets for two groups of contour points, depending on the camera mode
      float sy2, sx2;
      // sy2 is added to the x of slots 52 to 57, 72 to 74 and 104, and sx2 to the x of slots 58 to
      // 63, 75 to 77 and 105; neither changes any y. Indexes 0 and 1 choose by stored video size,
      // 4 matches the default-size case, and 2 and 3 match the VGA or 1_1 case.
      if (IndicatorState.getCurrentIndex() == 1 || IndicatorState.getCurrentIndex() == 0) {
        // Neither default is one of the values tested below, so keys that are unset lead into the
        // default-size branch.
        String videoVGA = pref.getString(PrefKeys.getFrontVideoSizeKey(), "video_size_hd");
        String photoVGA = pref.getString(PrefKeys.getBackVideoSizeKey(), "video_size_fhd");
        // A VGA or 1_1 setting in either key is enough to select the second offset set.
        if (!(videoVGA.equals("video_size_vga") || photoVGA.equals("video_size_vga")
            || videoVGA.equals("video_size_1_1") || photoVGA.equals("video_size_1_1"))) {
          // If dp2px(2F) returns 6, sy2 = -6 moves its group 6 px left, while sx2 = 1 moves the
          // other group 1 px right.
          sy2 = -SizeUtils.dp2px(2F) * 1F;
          sx2 = 1;
          // st is moved up only when PremiumChecker.check passes. The second subtraction is
          // skipped when BarUtils.isNavBarVisible(activity) is true.
          if (PremiumChecker.check(CameraPreviewActivity.instance)) {
            // In this branch every point moves down by the status bar height, and by the
            // navigation bar height as well when that bar is reported hidden.
            st -= BarUtils.getStatusBarHeight() * 1F;
            if (!BarUtils.isNavBarVisible(CameraPreviewActivity.instance)) {
              st -= BarUtils.getNavBarHeight() * 1F;
            }
          }

        } else {
          // Here the two groups move apart in direction: sy2 shifts its group 2 dp right and sx2
          // shifts the other 7 dp left.
          sy2 = SizeUtils.dp2px(2F) * 1F;
          sx2 = -SizeUtils.dp2px(7F) * 1F;
          if (PremiumChecker.check(CameraPreviewActivity.instance)) {
            if (swp < previewHeight * 1F && screenHeight * 1F < previewWidth * 1F) {
              sx = (swp * 1F * 1F / (previewHeight * 1F)) * 1F;
              sy = (screenHeight * 1F * 1F / (previewWidth * 1F)) * 1F;
            }
          }
        }

      } else if (IndicatorState.getCurrentIndex() == 4) {
        // Same offsets and bar adjustment as the default-size case for indexes 0 and 1.
        sy2 = -SizeUtils.dp2px(2F) * 1F;
        sx2 = 1;
        if (PremiumChecker.check(CameraPreviewActivity.instance)) {
          st -= BarUtils.getStatusBarHeight() * 1F;
          if (!BarUtils.isNavBarVisible(CameraPreviewActivity.instance)) {
            st -= BarUtils.getNavBarHeight() * 1F;
          }
        }
      } else if (IndicatorState.getCurrentIndex() == 2) {
        // Same offsets and premium-gated scale check as the VGA or 1_1 case for indexes 0 and 1.
        sy2 = SizeUtils.dp2px(2F) * 1F;
        sx2 = -SizeUtils.dp2px(7F) * 1F;
        if (PremiumChecker.check(CameraPreviewActivity.instance)) {
          if (swp < previewHeight * 1F && screenHeight * 1F < previewWidth * 1F) {
            sx = (swp * 1F * 1F / (previewHeight * 1F)) * 1F;
            sy = (screenHeight * 1F * 1F / (previewWidth * 1F)) * 1F;
          }
        }
      } else if (IndicatorState.getCurrentIndex() == 3) {
        // Identical to the index 2 branch.
        sy2 = SizeUtils.dp2px(2F) * 1F;
        sx2 = -SizeUtils.dp2px(7F) * 1F;
        if (PremiumChecker.check(CameraPreviewActivity.instance)) {
          if (swp < previewHeight * 1F && screenHeight * 1F < previewWidth * 1F) {
            sx = (swp * 1F * 1F / (previewHeight * 1F)) * 1F;
            sy = (screenHeight * 1F * 1F / (previewWidth * 1F)) * 1F;
          }
        }
      } else {
        // Any other index adds 1 px to both groups and leaves st and the scale unchanged.
        sy2 = 1;
        sx2 = 1;
      }

      // Unmirrored path: x = px * sx - sl and y = py * sy - st, plus the group offset where one
      // applies. For example, with sx = 1.5 and sl = 30 a contour x of 100 lands at 150 - 30 =
      // 120.
      if (!fastMode) {
        if (faces != null) {

            // Pausing takes priority over stored faces: 1 is returned and the contours array is
            // not written.
            if (CameraApplication.pauseFaceDetection) {
                return 1;
            } else {


                // Only the first face's contour list from getContour(1) is used, so faceIdx stays at 0.
                List<com.google.firebase.ml.vision.common.FirebaseVisionPoint> p = faces.get(0).getContour(1).getPoints();
                // Only row 0 is written. Source indexes reach 130, so the contour list needs at
                // least 131 points or get throws IndexOutOfBoundsException; an empty list skips
                // the inner loop, leaves the row unwritten and still returns 1.
                for (int faceIdx = 0; faceIdx < 1; faceIdx++) {
                    for (int idx = 0; idx < p.size(); idx++) {
                        // Several slots reuse one source point; source 7 fills slots 0, 1, 3, 5,
                        // 7, 8, 9, 13 and 15, so the output always has 106 slots whatever spacing
                        // the sources have.
                        contours[faceIdx][0].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][0].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][1].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][1].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][2].x = p.get(8).getX() * sx - sl;
                        contours[faceIdx][2].y = p.get(8).getY() * sy - st;
                        contours[faceIdx][3].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][3].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][4].x = p.get(10).getX() * sx - sl;
                        contours[faceIdx][4].y = p.get(10).getY() * sy - st;
                        contours[faceIdx][5].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][5].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][6].x = p.get(11).getX() * sx - sl;
                        contours[faceIdx][6].y = p.get(11).getY() * sy - st;
                        contours[faceIdx][7].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][7].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][8].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][8].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][9].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][9].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][10].x = p.get(13).getX() * sx - sl;
                        contours[faceIdx][10].y = p.get(13).getY() * sy - st;

                        contours[faceIdx][11].x = p.get(14).getX() * sx - sl;
                        contours[faceIdx][11].y = p.get(14).getY() * sy - st;
                        contours[faceIdx][12].x = p.get(15).getX() * sx - sl;
                        contours[faceIdx][12].y = p.get(15).getY() * sy - st;
                        contours[faceIdx][13].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][13].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][14].x = p.get(16).getX() * sx - sl;
                        contours[faceIdx][14].y = p.get(16).getY() * sy - st;
                        contours[faceIdx][15].x = p.get(7).getX() * sx - sl;
                        contours[faceIdx][15].y = p.get(7).getY() * sy - st;
                        contours[faceIdx][16].x = p.get(18).getX() * sx - sl;
                        contours[faceIdx][16].y = p.get(18).getY() * sy - st;

                        // Source 29 fills slots 17, 19, 23, 24, 25, 27, 29, 31 and 32, between the
                        // neighbours it alternates with.
                        contours[faceIdx][17].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][17].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][18].x = p.get(20).getX() * sx - sl;
                        contours[faceIdx][18].y = p.get(20).getY() * sy - st;
                        contours[faceIdx][19].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][19].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][20].x = p.get(21).getX() * sx - sl;
                        contours[faceIdx][20].y = p.get(21).getY() * sy - st;

                        contours[faceIdx][21].x = p.get(22).getX() * sx - sl;
                        contours[faceIdx][21].y = p.get(22).getY() * sy - st;
                        contours[faceIdx][22].x = p.get(23).getX() * sx - sl;
                        contours[faceIdx][22].y = p.get(23).getY() * sy - st;
                        contours[faceIdx][23].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][23].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][24].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][24].y = p.get(29).getY() * sy - st;

                        contours[faceIdx][25].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][25].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][26].x = p.get(25).getX() * sx - sl;
                        contours[faceIdx][26].y = p.get(25).getY() * sy - st;
                        contours[faceIdx][27].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][27].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][28].x = p.get(26).getX() * sx - sl;
                        contours[faceIdx][28].y = p.get(26).getY() * sy - st;

                        contours[faceIdx][29].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][29].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][30].x = p.get(28).getX() * sx - sl;
                        contours[faceIdx][30].y = p.get(28).getY() * sy - st;
                        contours[faceIdx][31].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][31].y = p.get(29).getY() * sy - st;
                        contours[faceIdx][32].x = p.get(29).getX() * sx - sl;
                        contours[faceIdx][32].y = p.get(29).getY() * sy - st;
                        // Slots 33 to 37 take sources 46 to 50 in ascending order, while slots 38
                        // to 42 take 40 down to 36, so output order does not follow source order.
                        contours[faceIdx][33].x = p.get(46).getX() * sx - sl;
                        contours[faceIdx][33].y = p.get(46).getY() * sy - st;
                        contours[faceIdx][34].x = p.get(47).getX() * sx - sl;
                        contours[faceIdx][34].y = p.get(47).getY() * sy - st;
                        contours[faceIdx][35].x = p.get(48).getX() * sx - sl;
                        contours[faceIdx][35].y = p.get(48).getY() * sy - st;
                        contours[faceIdx][36].x = p.get(49).getX() * sx - sl;
                        contours[faceIdx][36].y = p.get(49).getY() * sy - st;
                        contours[faceIdx][37].x = p.get(50).getX() * sx - sl;
                        contours[faceIdx][37].y = p.get(50).getY() * sy - st;
                        contours[faceIdx][38].x = p.get(40).getX() * sx - sl;
                        contours[faceIdx][38].y = p.get(40).getY() * sy - st;
                        contours[faceIdx][39].x = p.get(39).getX() * sx - sl;
                        contours[faceIdx][39].y = p.get(39).getY() * sy - st;
                        contours[faceIdx][40].x = p.get(38).getX() * sx - sl;
                        contours[faceIdx][40].y = p.get(38).getY() * sy - st;
                        contours[faceIdx][41].x = p.get(37).getX() * sx - sl;
                        contours[faceIdx][41].y = p.get(37).getY() * sy - st;
                        contours[faceIdx][42].x = p.get(36).getX() * sx - sl;
                        contours[faceIdx][42].y = p.get(36).getY() * sy - st;

                        // Source 126 is copied into slots 43, 44 and 45 here and into 78 and 79
                        // further down.
                        contours[faceIdx][43].x = p.get(126).getX() * sx - sl;
                        contours[faceIdx][43].y = p.get(126).getY() * sy - st;
                        contours[faceIdx][44].x = p.get(126).getX() * sx - sl;
                        contours[faceIdx][44].y = p.get(126).getY() * sy - st;
                        contours[faceIdx][45].x = p.get(126).getX() * sx - sl;
                        contours[faceIdx][45].y = p.get(126).getY() * sy - st;
                        contours[faceIdx][46].x = p.get(127).getX() * sx - sl;
                        // This one point alone is raised by SizeUtils.dp2px(10F). Points 80 to 83 reuse 127
                        // without that shift.
                        contours[faceIdx][46].y = p.get(127).getY() * sy - st - SizeUtils.dp2px(10F);

                        // Slot 47 reads source 130, the highest index this method reads, which
                        // sets the minimum list size.
                        contours[faceIdx][47].x = p.get(130).getX() * sx - sl;
                        contours[faceIdx][47].y = p.get(130).getY() * sy - st;

                        // Source 129 fills slots 48 to 50, then 128 fills slot 51.
                        contours[faceIdx][48].x = p.get(129).getX() * sx - sl;
                        contours[faceIdx][48].y = p.get(129).getY() * sy - st;
                        contours[faceIdx][49].x = p.get(129).getX() * sx - sl;
                        contours[faceIdx][49].y = p.get(129).getY() * sy - st;
                        contours[faceIdx][50].x = p.get(129).getX() * sx - sl;
                        contours[faceIdx][50].y = p.get(129).getY() * sy - st;
                        contours[faceIdx][51].x = p.get(128).getX() * sx - sl;
                        contours[faceIdx][51].y = p.get(128).getY() * sy - st;
                        // From here the x of slots 52 to 57 gets sy2 added after scaling and
                        // centring, so the whole group moves by the mode offset.
                        contours[faceIdx][52].x = p.get(80).getX() * sx - sl + sy2;
                        contours[faceIdx][52].y = p.get(80).getY() * sy - st;
                        contours[faceIdx][53].x = p.get(77).getX() * sx - sl + sy2;
                        contours[faceIdx][53].y = p.get(77).getY() * sy - st;
                        contours[faceIdx][54].x = p.get(75).getX() * sx - sl + sy2;
                        contours[faceIdx][54].y = p.get(75).getY() * sy - st;
                        contours[faceIdx][55].x = p.get(72).getX() * sx - sl + sy2;
                        contours[faceIdx][55].y = p.get(72).getY() * sy - st;
                        contours[faceIdx][56].x = p.get(85).getX() * sx - sl + sy2;
                        contours[faceIdx][56].y = p.get(85).getY() * sy - st;
                        contours[faceIdx][57].x = p.get(83).getX() * sx - sl + sy2;
                        contours[faceIdx][57].y = p.get(83).getY() * sy - st;
                        // Slots 58 to 63 get sx2 instead, so the two groups can shift by different
                        // amounts, for example +2 dp and -7 dp in the VGA case.
                        contours[faceIdx][58].x = p.get(64).getX() * sx - sl + sx2;
                        contours[faceIdx][58].y = p.get(64).getY() * sy - st;
                        contours[faceIdx][59].x = p.get(61).getX() * sx - sl + sx2;
                        contours[faceIdx][59].y = p.get(61).getY() * sy - st;
                        contours[faceIdx][60].x = p.get(59).getX() * sx - sl + sx2;
                        contours[faceIdx][60].y = p.get(59).getY() * sy - st;
                        contours[faceIdx][61].x = p.get(56).getX() * sx - sl + sx2;
                        contours[faceIdx][61].y = p.get(56).getY() * sy - st;
                        contours[faceIdx][62].x = p.get(69).getX() * sx - sl + sx2;
                        contours[faceIdx][62].y = p.get(69).getY() * sy - st;
                        contours[faceIdx][63].x = p.get(67).getX() * sx - sl + sx2;
                        contours[faceIdx][63].y = p.get(67).getY() * sy - st;

                        // Slots 64 to 71 take no mode offset.
                        contours[faceIdx][64].x = p.get(52).getX() * sx - sl;
                        contours[faceIdx][64].y = p.get(52).getY() * sy - st;
                        contours[faceIdx][65].x = p.get(53).getX() * sx - sl;
                        contours[faceIdx][65].y = p.get(53).getY() * sy - st;
                        contours[faceIdx][66].x = p.get(54).getX() * sx - sl;
                        contours[faceIdx][66].y = p.get(54).getY() * sy - st;
                        contours[faceIdx][67].x = p.get(55).getX() * sx - sl;
                        contours[faceIdx][67].y = p.get(55).getY() * sy - st;
                        contours[faceIdx][68].x = p.get(45).getX() * sx - sl;
                        contours[faceIdx][68].y = p.get(45).getY() * sy - st;
                        contours[faceIdx][69].x = p.get(44).getX() * sx - sl;
                        contours[faceIdx][69].y = p.get(44).getY() * sy - st;
                        contours[faceIdx][70].x = p.get(43).getX() * sx - sl;
                        contours[faceIdx][70].y = p.get(43).getY() * sy - st;
                        contours[faceIdx][71].x = p.get(42).getX() * sx - sl;
                        contours[faceIdx][71].y = p.get(42).getY() * sy - st;

                        contours[faceIdx][72].x = p.get(76).getX() * sx - sl + sy2;
                        contours[faceIdx][72].y = p.get(76).getY() * sy - st;
                        contours[faceIdx][73].x = p.get(84).getX() * sx - sl + sy2;
                        contours[faceIdx][73].y = p.get(84).getY() * sy - st;
                        contours[faceIdx][74].x = p.get(76).getX() * sx - sl + sy2;
                        // y is the midpoint of the mapped y of sources 76 and 84: mapped values of
                        // 400 and 440 give 400 + (440 - 400) / 2 = 420. Both ends share the same
                        // scale and st, so this equals the plain average of the two mapped values.
                        contours[faceIdx][74].y = p.get(76).getY() * sy - st + ((p.get(84).getY() * sy - st) - (p.get(76).getY() * sy - st)) / 2F;

                        contours[faceIdx][75].x = p.get(60).getX() * sx - sl + sx2;
                        contours[faceIdx][75].y = p.get(60).getY() * sy - st;
                        contours[faceIdx][76].x = p.get(68).getX() * sx - sl + sx2;
                        contours[faceIdx][76].y = p.get(68).getY() * sy - st;
                        contours[faceIdx][77].x = p.get(60).getX() * sx - sl + sx2;
                        // Same midpoint rule for sources 60 and 68, with sx2 on x.
                        contours[faceIdx][77].y = p.get(60).getY() * sy - st + ((p.get(68).getY() * sy - st) - (p.get(60).getY() * sy - st)) / 2F;

                        contours[faceIdx][78].x = p.get(126).getX() * sx - sl;
                        contours[faceIdx][78].y = p.get(126).getY() * sy - st;
                        contours[faceIdx][79].x = p.get(126).getX() * sx - sl;
                        contours[faceIdx][79].y = p.get(126).getY() * sy - st;
                        // Slots 80 to 83 all copy source 127 without the 10 dp lift given to slot
                        // 46.
                        contours[faceIdx][80].x = p.get(127).getX() * sx - sl;
                        contours[faceIdx][80].y = p.get(127).getY() * sy - st;
                        contours[faceIdx][81].x = p.get(127).getX() * sx - sl;
                        contours[faceIdx][81].y = p.get(127).getY() * sy - st;


                        contours[faceIdx][82].x = p.get(127).getX() * sx - sl;
                        contours[faceIdx][82].y = p.get(127).getY() * sy - st;
                        contours[faceIdx][83].x = p.get(127).getX() * sx - sl;
                        contours[faceIdx][83].y = p.get(127).getY() * sy - st;

                        // Slots 84 to 90 read sources from 98 down to 88, skipping some indexes in
                        // between.
                        contours[faceIdx][84].x = p.get(98).getX() * sx - sl;
                        contours[faceIdx][84].y = p.get(98).getY() * sy - st;
                        contours[faceIdx][85].x = p.get(96).getX() * sx - sl;
                        contours[faceIdx][85].y = p.get(96).getY() * sy - st;
                        contours[faceIdx][86].x = p.get(94).getX() * sx - sl;
                        contours[faceIdx][86].y = p.get(94).getY() * sy - st;
                        contours[faceIdx][87].x = p.get(93).getX() * sx - sl;
                        contours[faceIdx][87].y = p.get(93).getY() * sy - st;
                        contours[faceIdx][88].x = p.get(92).getX() * sx - sl;
                        contours[faceIdx][88].y = p.get(92).getY() * sy - st;
                        contours[faceIdx][89].x = p.get(90).getX() * sx - sl;
                        contours[faceIdx][89].y = p.get(90).getY() * sy - st;
                        contours[faceIdx][90].x = p.get(88).getX() * sx - sl;
                        contours[faceIdx][90].y = p.get(88).getY() * sy - st;


                        // Slots 91 to 103 continue with descending sources in three runs: 124 to
                        // 118, 107 to 99 and 114 to 110.
                        contours[faceIdx][91].x = p.get(124).getX() * sx - sl;
                        contours[faceIdx][91].y = p.get(124).getY() * sy - st;
                        contours[faceIdx][92].x = p.get(122).getX() * sx - sl;
                        contours[faceIdx][92].y = p.get(122).getY() * sy - st;
                        contours[faceIdx][93].x = p.get(121).getX() * sx - sl;
                        contours[faceIdx][93].y = p.get(121).getY() * sy - st;
                        contours[faceIdx][94].x = p.get(120).getX() * sx - sl;
                        contours[faceIdx][94].y = p.get(120).getY() * sy - st;
                        contours[faceIdx][95].x = p.get(118).getX() * sx - sl;
                        contours[faceIdx][95].y = p.get(118).getY() * sy - st;

                        contours[faceIdx][96].x = p.get(107).getX() * sx - sl;
                        contours[faceIdx][96].y = p.get(107).getY() * sy - st;
                        contours[faceIdx][97].x = p.get(105).getX() * sx - sl;
                        contours[faceIdx][97].y = p.get(105).getY() * sy - st;
                        contours[faceIdx][98].x = p.get(103).getX() * sx - sl;
                        contours[faceIdx][98].y = p.get(103).getY() * sy - st;
                        contours[faceIdx][99].x = p.get(101).getX() * sx - sl;
                        contours[faceIdx][99].y = p.get(101).getY() * sy - st;
                        contours[faceIdx][100].x = p.get(99).getX() * sx - sl;
                        contours[faceIdx][100].y = p.get(99).getY() * sy - st;

                        contours[faceIdx][101].x = p.get(114).getX() * sx - sl;
                        contours[faceIdx][101].y = p.get(114).getY() * sy - st;
                        contours[faceIdx][102].x = p.get(112).getX() * sx - sl;
                        contours[faceIdx][102].y = p.get(112).getY() * sy - st;
                        contours[faceIdx][103].x = p.get(110).getX() * sx - sl;
                        contours[faceIdx][103].y = p.get(110).getY() * sy - st;

                        // Slots 104 and 105 repeat the midpoints written to slots 74 and 77.
                        contours[faceIdx][104].x = p.get(76).getX() * sx - sl + sy2;
                        contours[faceIdx][104].y = p.get(76).getY() * sy - st + ((p.get(84).getY() * sy - st) - (p.get(76).getY() * sy - st)) / 2F;
                        contours[faceIdx][105].x = p.get(60).getX() * sx - sl + sx2;
                        contours[faceIdx][105].y = p.get(60).getY() * sy - st + ((p.get(68).getY() * sy - st) - (p.get(60).getY() * sy - st)) / 2F;
                    }
                }
            }
            // 1 here covers both a written row and a paused detector.
            return 1;
        } else {
          // With no stored faces this branch returns 0 only when detection is not paused.
          if (CameraApplication.pauseFaceDetection) {
              return 1;
          } else {
              return 0;
          }
        }
      } else {
        // The mirrored path applies the same null and pause checks, in the opposite order, with
        // the same results.
        if (faces == null)
            if (CameraApplication.pauseFaceDetection) {
                return 1;
            } else {
                return 0;
            }
        if (CameraApplication.pauseFaceDetection) {
            return 1;
        } else {


            // Mirrored: x is flipped across the screen width
            List<com.google.firebase.ml.vision.common.FirebaseVisionPoint> p = faces.get(0).getContour(1).getPoints();
            // x = swp - px * sx - sl: the flip is taken across the full screen width and sl is
            // subtracted after it rather than mirrored. For example, swp = 1080, px = 100, sx =
            // 1.5 and sl = 30 give 1080 - 150 - 30 = 900, against 120 unmirrored. y values and
            // slot-to-source mapping are the same as in the unmirrored branch.
            for (int faceIdx = 0; faceIdx < 1; faceIdx++) {
                for (int idx = 0; idx < p.size(); idx++) {
                    contours[faceIdx][0].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][0].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][1].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][1].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][2].x = swp - p.get(8).getX() * sx - sl;
                    contours[faceIdx][2].y = p.get(8).getY() * sy - st;
                    contours[faceIdx][3].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][3].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][4].x = swp - p.get(10).getX() * sx - sl;
                    contours[faceIdx][4].y = p.get(10).getY() * sy - st;
                    contours[faceIdx][5].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][5].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][6].x = swp - p.get(11).getX() * sx - sl;
                    contours[faceIdx][6].y = p.get(11).getY() * sy - st;
                    contours[faceIdx][7].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][7].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][8].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][8].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][9].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][9].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][10].x = swp - p.get(13).getX() * sx - sl;
                    contours[faceIdx][10].y = p.get(13).getY() * sy - st;

                    contours[faceIdx][11].x = swp - p.get(14).getX() * sx - sl;
                    contours[faceIdx][11].y = p.get(14).getY() * sy - st;
                    contours[faceIdx][12].x = swp - p.get(15).getX() * sx - sl;
                    contours[faceIdx][12].y = p.get(15).getY() * sy - st;
                    contours[faceIdx][13].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][13].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][14].x = swp - p.get(16).getX() * sx - sl;
                    contours[faceIdx][14].y = p.get(16).getY() * sy - st;
                    contours[faceIdx][15].x = swp - p.get(7).getX() * sx - sl;
                    contours[faceIdx][15].y = p.get(7).getY() * sy - st;
                    contours[faceIdx][16].x = swp - p.get(18).getX() * sx - sl;
                    contours[faceIdx][16].y = p.get(18).getY() * sy - st;

                    contours[faceIdx][17].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][17].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][18].x = swp - p.get(20).getX() * sx - sl;
                    contours[faceIdx][18].y = p.get(20).getY() * sy - st;
                    contours[faceIdx][19].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][19].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][20].x = swp - p.get(21).getX() * sx - sl;
                    contours[faceIdx][20].y = p.get(21).getY() * sy - st;

                    contours[faceIdx][21].x = swp - p.get(22).getX() * sx - sl;
                    contours[faceIdx][21].y = p.get(22).getY() * sy - st;
                    contours[faceIdx][22].x = swp - p.get(23).getX() * sx - sl;
                    contours[faceIdx][22].y = p.get(23).getY() * sy - st;
                    contours[faceIdx][23].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][23].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][24].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][24].y = p.get(29).getY() * sy - st;

                    contours[faceIdx][25].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][25].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][26].x = swp - p.get(25).getX() * sx - sl;
                    contours[faceIdx][26].y = p.get(25).getY() * sy - st;
                    contours[faceIdx][27].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][27].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][28].x = swp - p.get(26).getX() * sx - sl;
                    contours[faceIdx][28].y = p.get(26).getY() * sy - st;

                    contours[faceIdx][29].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][29].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][30].x = swp - p.get(28).getX() * sx - sl;
                    contours[faceIdx][30].y = p.get(28).getY() * sy - st;
                    contours[faceIdx][31].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][31].y = p.get(29).getY() * sy - st;
                    contours[faceIdx][32].x = swp - p.get(29).getX() * sx - sl;
                    contours[faceIdx][32].y = p.get(29).getY() * sy - st;

                    contours[faceIdx][33].x = swp - p.get(46).getX() * sx - sl;
                    contours[faceIdx][33].y = p.get(46).getY() * sy - st;
                    contours[faceIdx][34].x = swp - p.get(47).getX() * sx - sl;
                    contours[faceIdx][34].y = p.get(47).getY() * sy - st;
                    contours[faceIdx][35].x = swp - p.get(48).getX() * sx - sl;
                    contours[faceIdx][35].y = p.get(48).getY() * sy - st;
                    contours[faceIdx][36].x = swp - p.get(49).getX() * sx - sl;
                    contours[faceIdx][36].y = p.get(49).getY() * sy - st;
                    contours[faceIdx][37].x = swp - p.get(50).getX() * sx - sl;
                    contours[faceIdx][37].y = p.get(50).getY() * sy - st;
                    contours[faceIdx][38].x = swp - p.get(40).getX() * sx - sl;
                    contours[faceIdx][38].y = p.get(40).getY() * sy - st;
                    contours[faceIdx][39].x = swp - p.get(39).getX() * sx - sl;
                    contours[faceIdx][39].y = p.get(39).getY() * sy - st;
                    contours[faceIdx][40].x = swp - p.get(38).getX() * sx - sl;
                    contours[faceIdx][40].y = p.get(38).getY() * sy - st;
                    contours[faceIdx][41].x = swp - p.get(37).getX() * sx - sl;
                    contours[faceIdx][41].y = p.get(37).getY() * sy - st;
                    contours[faceIdx][42].x = swp - p.get(36).getX() * sx - sl;
                    contours[faceIdx][42].y = p.get(36).getY() * sy - st;
                    contours[faceIdx][43].x = swp - p.get(126).getX() * sx - sl;
                    contours[faceIdx][43].y = p.get(126).getY() * sy - st;
                    contours[faceIdx][44].x = swp - p.get(126).getX() * sx - sl;
                    contours[faceIdx][44].y = p.get(126).getY() * sy - st;
                    contours[faceIdx][45].x = swp - p.get(126).getX() * sx - sl;
                    contours[faceIdx][45].y = p.get(126).getY() * sy - st;
                    contours[faceIdx][46].x = swp - p.get(127).getX() * sx - sl;
                    // Same 10 dp lift as unmirrored slot 46.
                    contours[faceIdx][46].y = p.get(127).getY() * sy - st - SizeUtils.dp2px(10f);

                    contours[faceIdx][47].x = swp - p.get(130).getX() * sx - sl;
                    contours[faceIdx][47].y = p.get(130).getY() * sy - st;

                    contours[faceIdx][48].x = swp - p.get(129).getX() * sx - sl;
                    contours[faceIdx][48].y = p.get(129).getY() * sy - st;
                    contours[faceIdx][49].x = swp - p.get(129).getX() * sx - sl;
                    contours[faceIdx][49].y = p.get(129).getY() * sy - st;
                    contours[faceIdx][50].x = swp - p.get(129).getX() * sx - sl;
                    contours[faceIdx][50].y = p.get(129).getY() * sy - st;
                    contours[faceIdx][51].x = swp - p.get(128).getX() * sx - sl;
                    contours[faceIdx][51].y = p.get(128).getY() * sy - st;
                    // sy2 and sx2 are added after the flip, so each group moves in the same screen
                    // direction in both branches.
                    contours[faceIdx][52].x = swp - p.get(80).getX() * sx - sl + sy2;
                    contours[faceIdx][52].y = p.get(80).getY() * sy - st;
                    contours[faceIdx][53].x = swp - p.get(77).getX() * sx - sl + sy2;
                    contours[faceIdx][53].y = p.get(77).getY() * sy - st;
                    contours[faceIdx][54].x = swp - p.get(75).getX() * sx - sl + sy2;
                    contours[faceIdx][54].y = p.get(75).getY() * sy - st;
                    contours[faceIdx][55].x = swp - p.get(72).getX() * sx - sl + sy2;
                    contours[faceIdx][55].y = p.get(72).getY() * sy - st;
                    contours[faceIdx][56].x = swp - p.get(85).getX() * sx - sl + sy2;
                    contours[faceIdx][56].y = p.get(85).getY() * sy - st;
                    contours[faceIdx][57].x = swp - p.get(83).getX() * sx - sl + sy2;
                    contours[faceIdx][57].y = p.get(83).getY() * sy - st;

                    contours[faceIdx][58].x = swp - p.get(64).getX() * sx - sl + sx2;
                    contours[faceIdx][58].y = p.get(64).getY() * sy - st;
                    contours[faceIdx][59].x = swp - p.get(61).getX() * sx - sl + sx2;
                    contours[faceIdx][59].y = p.get(61).getY() * sy - st;
                    contours[faceIdx][60].x = swp - p.get(59).getX() * sx - sl + sx2;
                    contours[faceIdx][60].y = p.get(59).getY() * sy - st;
                    contours[faceIdx][61].x = swp - p.get(56).getX() * sx - sl + sx2;
                    contours[faceIdx][61].y = p.get(56).getY() * sy - st;
                    contours[faceIdx][62].x = swp - p.get(69).getX() * sx - sl + sx2;
                    contours[faceIdx][62].y = p.get(69).getY() * sy - st;
                    contours[faceIdx][63].x = swp - p.get(67).getX() * sx - sl + sx2;
                    contours[faceIdx][63].y = p.get(67).getY() * sy - st;

                    contours[faceIdx][64].x = swp - p.get(52).getX() * sx - sl;
                    contours[faceIdx][64].y = p.get(52).getY() * sy - st;
                    contours[faceIdx][65].x = swp - p.get(53).getX() * sx - sl;
                    contours[faceIdx][65].y = p.get(53).getY() * sy - st;
                    contours[faceIdx][66].x = swp - p.get(54).getX() * sx - sl;
                    contours[faceIdx][66].y = p.get(54).getY() * sy - st;
                    contours[faceIdx][67].x = swp - p.get(55).getX() * sx - sl;
                    contours[faceIdx][67].y = p.get(55).getY() * sy - st;
                    contours[faceIdx][68].x = swp - p.get(45).getX() * sx - sl;
                    contours[faceIdx][68].y = p.get(45).getY() * sy - st;
                    contours[faceIdx][69].x = swp - p.get(44).getX() * sx - sl;
                    contours[faceIdx][69].y = p.get(44).getY() * sy - st;
                    contours[faceIdx][70].x = swp - p.get(43).getX() * sx - sl;
                    contours[faceIdx][70].y = p.get(43).getY() * sy - st;
                    contours[faceIdx][71].x = swp - p.get(42).getX() * sx - sl;
                    contours[faceIdx][71].y = p.get(42).getY() * sy - st;

                    contours[faceIdx][72].x = swp - p.get(76).getX() * sx - sl + sy2;
                    contours[faceIdx][72].y = p.get(76).getY() * sy - st;
                    contours[faceIdx][73].x = swp - p.get(84).getX() * sx - sl + sy2;
                    contours[faceIdx][73].y = p.get(84).getY() * sy - st;
                    contours[faceIdx][74].x = swp - p.get(76).getX() * sx - sl + sy2;
                    contours[faceIdx][74].y = p.get(76).getY() * sy - st + ((p.get(84).getY() * sy - st) - (p.get(76).getY() * sy - st)) / 2F;

                    contours[faceIdx][75].x = swp - p.get(60).getX() * sx - sl + sx2;
                    contours[faceIdx][75].y = p.get(60).getY() * sy - st;
                    contours[faceIdx][76].x = swp - p.get(68).getX() * sx - sl + sx2;
                    contours[faceIdx][76].y = p.get(68).getY() * sy - st;
                    contours[faceIdx][77].x = swp - p.get(60).getX() * sx - sl + sx2;
                    contours[faceIdx][77].y = p.get(60).getY() * sy - st + ((p.get(68).getY() * sy - st) - (p.get(60).getY() * sy - st)) / 2F;

                    contours[faceIdx][78].x = swp - p.get(126).getX() * sx - sl;
                    contours[faceIdx][78].y = p.get(126).getY() * sy - st;
                    contours[faceIdx][79].x = swp - p.get(126).getX() * sx - sl;
                    contours[faceIdx][79].y = p.get(126).getY() * sy - st;
                    contours[faceIdx][80].x = swp - p.get(127).getX() * sx - sl;
                    contours[faceIdx][80].y = p.get(127).getY() * sy - st;
                    contours[faceIdx][81].x = swp - p.get(127).getX() * sx - sl;
                    contours[faceIdx][81].y = p.get(127).getY() * sy - st;


                    contours[faceIdx][82].x = swp - p.get(127).getX() * sx - sl;
                    contours[faceIdx][82].y = p.get(127).getY() * sy - st;
                    contours[faceIdx][83].x = swp - p.get(127).getX() * sx - sl;
                    contours[faceIdx][83].y = p.get(127).getY() * sy - st;

                    contours[faceIdx][84].x = swp - p.get(98).getX() * sx - sl;
                    contours[faceIdx][84].y = p.get(98).getY() * sy - st;
                    contours[faceIdx][85].x = swp - p.get(96).getX() * sx - sl;
                    contours[faceIdx][85].y = p.get(96).getY() * sy - st;
                    contours[faceIdx][86].x = swp - p.get(94).getX() * sx - sl;
                    contours[faceIdx][86].y = p.get(94).getY() * sy - st;
                    contours[faceIdx][87].x = swp - p.get(93).getX() * sx - sl;
                    contours[faceIdx][87].y = p.get(93).getY() * sy - st;
                    contours[faceIdx][88].x = swp - p.get(92).getX() * sx - sl;
                    contours[faceIdx][88].y = p.get(92).getY() * sy - st;
                    contours[faceIdx][89].x = swp - p.get(90).getX() * sx - sl;
                    contours[faceIdx][89].y = p.get(90).getY() * sy - st;
                    contours[faceIdx][90].x = swp - p.get(88).getX() * sx - sl;
                    contours[faceIdx][90].y = p.get(88).getY() * sy - st;


                    contours[faceIdx][91].x = swp - p.get(124).getX() * sx - sl;
                    contours[faceIdx][91].y = p.get(124).getY() * sy - st;
                    contours[faceIdx][92].x = swp - p.get(122).getX() * sx - sl;
                    contours[faceIdx][92].y = p.get(122).getY() * sy - st;
                    contours[faceIdx][93].x = swp - p.get(121).getX() * sx - sl;
                    contours[faceIdx][93].y = p.get(121).getY() * sy - st;
                    contours[faceIdx][94].x = swp - p.get(120).getX() * sx - sl;
                    contours[faceIdx][94].y = p.get(120).getY() * sy - st;
                    contours[faceIdx][95].x = swp - p.get(118).getX() * sx - sl;
                    contours[faceIdx][95].y = p.get(118).getY() * sy - st;

                    contours[faceIdx][96].x = swp - p.get(107).getX() * sx - sl;
                    contours[faceIdx][96].y = p.get(107).getY() * sy - st;
                    contours[faceIdx][97].x = swp - p.get(105).getX() * sx - sl;
                    contours[faceIdx][97].y = p.get(105).getY() * sy - st;
                    contours[faceIdx][98].x = swp - p.get(103).getX() * sx - sl;
                    contours[faceIdx][98].y = p.get(103).getY() * sy - st;
                    contours[faceIdx][99].x = swp - p.get(101).getX() * sx - sl;
                    contours[faceIdx][99].y = p.get(101).getY() * sy - st;
                    contours[faceIdx][100].x = swp - p.get(99).getX() * sx - sl;
                    contours[faceIdx][100].y = p.get(99).getY() * sy - st;

                    contours[faceIdx][101].x = swp - p.get(114).getX() * sx - sl;
                    contours[faceIdx][101].y = p.get(114).getY() * sy - st;
                    contours[faceIdx][102].x = swp - p.get(112).getX() * sx - sl;
                    contours[faceIdx][102].y = p.get(112).getY() * sy - st;
                    contours[faceIdx][103].x = swp - p.get(110).getX() * sx - sl;
                    contours[faceIdx][103].y = p.get(110).getY() * sy - st;

                    contours[faceIdx][104].x = swp - p.get(76).getX() * sx - sl + sy2;
                    contours[faceIdx][104].y = p.get(76).getY() * sy - st + ((p.get(84).getY() * sy - st) - (p.get(76).getY() * sy - st)) / 2F;
                    contours[faceIdx][105].x = swp - p.get(60).getX() * sx - sl + sx2;
                    contours[faceIdx][105].y = p.get(60).getY() * sy - st + ((p.get(68).getY() * sy - st) - (p.get(60).getY() * sy - st)) / 2F;
                }
            }
            // As in the unmirrored branch, 1 is returned once faces are stored, whatever the
            // contour list held.
            return 1;
        }
      }
    }
  }

  /**
   * Acts only while running. It holds lock, so it waits for any onPreviewFrame in progress.
   * Besides closing the detector and clearing faces and hasFace, it clears busy and unavailable,
   * so a later start that builds a detector and sets running again accepts frames at once.
   */
  @Override
  public void release() {
    synchronized (lock) {
      if (running) {
        busy = false;
        running = false;
        if (detector != null) {
          try {
            // An IOException from close is swallowed so that the state below is still cleared.
            detector.close();
          } catch (IOException e) {

          }
        }
        faces = null;
        CameraApplication.hasFace = false;
        unavailable = false;
      }
    }
  }

  /**
   * Passes the rotation straight to setOrientation.
   */
  @Override
  public void onOrientationChanged(int rotation) {
    setOrientation(rotation);
  }

  /**
   * Stores size, rotation and mirror flag only when width, height or rotation differs from the
   * stored values, so a mirror change alone, with the same size and rotation, leaves fastMode as
   * it was. After reset the -1 sizes match no real frame, so the next call always stores.
   */
  public void setPreviewSize(int width, int height, Rotation rotation, boolean mirrorX) {
    if (previewWidth != width || previewHeight != height || lastRotation!=rotation.asInt()) {
      lastRotation=rotation.asInt();
      previewWidth = width;
      previewHeight = height;
      fastMode = mirrorX;
    }
  }

  /**
   * Drops the frame unless running, not busy, available and not paused, then stores its geometry
   * before detectFaces builds the image from the stored values. Checks and submission both happen
   * under lock and detectFaces sets busy before returning, so frames that arrive while a detection
   * started here is pending are dropped.
   */
  @Override
  public void onPreviewFrame(int width, int height, Rotation rotation, boolean mirrorX, byte[] pixels, int bytesPerRow) {
    synchronized (lock) {
      if (!running) {
        return;
      }
      if (busy) {
        return;
      }
      if (unavailable) {
        return;
      }
      if (CameraApplication.pauseFaceDetection) {
          return;
      }
      setPreviewSize(width, height, rotation, mirrorX);
      detectFaces(pixels);
    }
  }


  /**
   * Builds the detector, then starts a thread whose run sets running; frames that arrive before
   * that thread runs are dropped. If building throws any Exception or Error, hasFace is cleared
   * and busy and unavailable are set, so every frame is dropped, yet the thread still starts and
   * running still becomes true.
   */
  @Override
  public void start(Context context) {
    try {
      // Builds the detector with options setPerformanceMode(1) and setContourMode(2), the same settings used in detectFaces.
      com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions options = new com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions.Builder()
          .setPerformanceMode(1)
          .setContourMode(2)
          .build();

      detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
    } catch (Exception | Error e) {
      CameraApplication.hasFace = false;
      busy = true;
      unavailable = true;
    }

    new Thread(this, "FaceDetector").start();
  }

  /**
   * Faces found in the last detected frame.
   */
  public int getFaceCount() {
    // Reads under the monitor that setFaces writes under; 0 covers both no detection yet and an
    // empty last result.
    synchronized (FaceDetector.class) {
      return faces == null ? 0 : faces.size();
    }
  }

  /**
   * Called from onSuccess with the task result, which must be non-null because size() is called on
   * it directly. An empty list is stored as null, so faces is never an empty list, which lets
   * fillContours call faces.get(0) after only a null check.
   */
  public void setFaces(List<FirebaseVisionFace> results) {
    synchronized (FaceDetector.class) {
      if (results.size() > 0) {
        faces = results;
        CameraApplication.hasFace = true;
      } else {
        faces = null;
        CameraApplication.hasFace = false;
      }
    }
  }

  /**
   * Wraps the bytes as an NV21 image of the stored preview size, builds the detector if none
   * exists, and starts detection with this object as both listeners. pixels must match
   * previewWidth by previewHeight, so setPreviewSize must run first, as onPreviewFrame ensures; a
   * 1280 by 720 frame, for example, is 1280 * 720 * 3 / 2 = 1,382,400 bytes.
   */
  public void detectFaces(byte[] pixels) {
    // busy stays set until the results arrive. detectInImage only starts the task, and results
    // reach onSuccess or onFailure later, which clear it.
    busy = true;
    if (fastMode) {
      // Mirrored frames are tagged with setRotation(3) and unmirrored frames with setRotation(1). Contour
      // coordinates come back in the rotated frame.
      com.google.firebase.ml.vision.common.FirebaseVisionImage image =
          com.google.firebase.ml.vision.common.FirebaseVisionImage.fromByteArray(pixels, new FirebaseVisionImageMetadata.Builder()
              .setFormat(ImageFormat.NV21)
              .setWidth(previewWidth)
              .setHeight(previewHeight)
              .setRotation(3)
              .build());

      // Builds a detector with the options start uses when none is assigned yet, as when
      // detectFaces is called without a successful start.
      if (detector == null) {
        com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions options = new com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions.Builder()
            .setPerformanceMode(1)
            .setContourMode(2)
            .build();

        detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
      }
      detector.detectInImage(image)
          .addOnSuccessListener(this)
          .addOnFailureListener(this);
    } else {
      com.google.firebase.ml.vision.common.FirebaseVisionImage image =
          com.google.firebase.ml.vision.common.FirebaseVisionImage.fromByteArray(pixels, new FirebaseVisionImageMetadata.Builder()
              .setFormat(ImageFormat.NV21)
              .setWidth(previewWidth)
              .setHeight(previewHeight)
              .setRotation(1)
              .build());

      if (detector == null) {
        com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions options = new com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions.Builder()
            .setPerformanceMode(1)
            .setContourMode(2)
            .build();

        detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
      }
      detector.detectInImage(image)
          .addOnSuccessListener(this)
          .addOnFailureListener(this);
    }
    // Runs right after the task is started, before onSuccess or onFailure, so the listener hears
    // of every submitted frame whatever its outcome.
    listener.onFrameProcessed();
  }

  /**
   * Unlike release, runs without a lock and without checking running, and leaves busy and
   * unavailable as they are. Setting both sizes to -1 makes the next setPreviewSize store new
   * values.
   */
  @Override
  public void reset() {
    previewWidth = previewHeight = -1;
    if (detector != null) {
      try {
        detector.close();
      } catch (IOException e) {

      }
    }
    faces = null;
    CameraApplication.hasFace = false;
  }

  public void setOrientation(int degrees) {
    if (orientation == degrees) {
      return;
    }
    orientation = 1;
  }

  /**
   * Clears stored faces and hasFace and sends a local "face_detector_failed" broadcast under
   * FaceDetector.class, then clears busy outside that monitor so the next frame can be submitted.
   */
  @Override
  public void onFailure(Exception e) {
    synchronized (FaceDetector.class) {
      faces = null;
      CameraApplication.hasFace = false;
      LocalBroadcastManager.getInstance(CameraApplication.getContext()).sendBroadcast(new Intent("face_detector_failed"));
    }
    busy = false;
  }

  /**
   * Casts the task result to a face list without checking its type. busy is cleared only after
   * setFaces has stored the result, so a new detection starts only after that.
   */
  @Override
  public void onSuccess(Object obj) {
    setFaces((List<FirebaseVisionFace>) obj);
    busy = false;
  }

  /**
   * The thread ends right after setting running, and onPreviewFrame and release act only from then
   * on.
   */
  @Override
  public void run() {
    running = true;
  }
}
