/*
 * Builds the painter's project gallery: three new-project buttons, the transition that opens a
 * chosen project, sharing, and a project type that knows whether it is a pattern. The blank and
 * pattern buttons follow the same sequence. They set pattern mode, delete the "temp" project,
 * raise PainterGraphicsRenderer.createProject, clear the stored and in-memory project name,
 * register a renderer callback and post INVALIDATE to Main.handler. Opening an existing project
 * follows the same pattern through finishOpening, which sets loadProjectListener and loadProject.
 * In both cases the renderer callback re-posts onto container before dismissing or calling
 * openMain, so that work runs on the view's thread.
 */
package com.dalvetec.painter;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.ProjectGallery;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.ui.UIManager;

import java.io.File;

public class PainterProjectGallery extends ProjectGallery {

    /**
     * Overrides parent to include the new project options
     *
     */
    @Override
    protected void setupNewProjectOptions() {
        // Each button is looked up in the gallery container and given the shared press effect
        // before its click handler is attached.
        View new_blank = container.findViewById(R.id.new_blank_button);
        UIManager.setPressAction(new_blank);
        new_blank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown first and its content set afterwards; the content comes from
                // NewProjectManagerOld, whose last argument is false here and true for the pattern
                // button.
                final CustomDialog d = new CustomDialog(activity);
                d.show();
                d.setView(new NewProjectManagerOld().getView(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Everything here runs when the user confirms in the dialog, not when the
                        // button is pressed. Pattern mode is turned off so the new project is a
                        // plain canvas.
                        PainterLib.setPatternMode(false);
                        // Removes the "temp" entry under the projects path so the new project does
                        // not start from leftover content.
                        FileManager.delete(FileManager.getProjectsPath(), "temp");
                        PainterGraphicsRenderer.createProject = true;
                        // The preference write uses commit, so it is synchronous. Main.projectName
                        // is also nulled, so the next save has no name to reuse.
                        Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                        Main.projectName = null;
                        // Stored on the renderer and invoked by it once the project exists.
                        // container.post moves the dismiss and openMain(null) onto the UI thread,
                        // and null tells openMain there is no existing project.
                        PainterGraphicsRenderer.newProjectListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                container.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        d.dismiss();
                                        PainterProjectGallery.this.openMain(null);
                                    }

                                });
                            }
                        };
                        // Sent last, so the flags and listener set above are already in place when
                        // the handler processes INVALIDATE.
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }
                }, false));
            }

        });
        View new_photo = container.findViewById(R.id.new_photo_button);
        UIManager.setPressAction(new_photo);
        new_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The photo flow opens no dialog. It clears the temp project and name exactly like
                // the other flows, then hands control to ImageRetriever with no extra argument.
                FileManager.delete(FileManager.getProjectsPath(), "temp");
                Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                Main.projectName = null;
                ImageRetriever.showOptions(activity, null);
            }

        });
        View new_pattern = container.findViewById(R.id.new_pattern_button);
        UIManager.setPressAction(new_pattern);
        new_pattern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pattern projects are gated by a purchase check; without it the user only sees
                // the pattern-tools purchase dialog.
                if (PurchaseManager.hasPatternTools()) {
                    final CustomDialog d = new CustomDialog(activity);
                    d.show();
                    d.setView(new NewProjectManagerOld().getView(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same sequence as the blank flow except that pattern mode is switched
                            // on and getView receives true.
                            PainterLib.setPatternMode(true);
                            FileManager.delete(FileManager.getProjectsPath(), "temp");
                            PainterGraphicsRenderer.createProject = true;
                            Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                            Main.projectName = null;
                            PainterGraphicsRenderer.newProjectListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    container.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            d.dismiss();
                                            PainterProjectGallery.this.openMain(null);
                                        }

                                    });
                                }
                            };
                            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                        }
                    }, true));
                } else {
                    PurchaseManager.launchPatternToolsDialog(activity);
                }
            }

        });
    }

    /**
     * Factory the parent gallery uses to turn a project data string into an object, so every
     * listed project gets PainterProject's pattern detection and icon.
     */
    @Override
    protected Project getProject(String data) {
        return new PainterProject(data);
    }

    @Override
    protected void open(final Project project) {
        // If no view carries the "TAG_GALLERY" tag, there is nothing to animate and the gallery
        // finishes at once.
        final View galleryView = container.findViewWithTag("TAG_GALLERY");
        if (galleryView == null) {
            finish();
            return;
        }
        // A zoom from the tapped thumbnail is used only when both the previous thumbnail and the
        // preview view exist; otherwise the gallery simply fades out.
        if (oldPreviewThumb != null && preview != null) {
            final int[] galleryLoc = new int[2];
            container.getLocationOnScreen(galleryLoc);
            int dw = container.getWidth();
            int dh = container.getHeight();
            final int[] thumbLoc = new int[2];
            final int ow, oh;
            final ImageView previewThumb = ((ImageView) preview.findViewById(R.id.preview));
            previewThumb.getLocationOnScreen(thumbLoc);
            ow = previewThumb.getWidth();
            oh = previewThumb.getHeight();
            final int newW, newH, newX, newY;
            // The end size is the whole container. The end translation equals the negative of the
            // thumbnail's screen position, which moves its top-left corner to screen (0, 0).
            // Example: a 100x100 thumb at (200, 300) in a 1080x1920 container, at value 0.5, is
            // 590x1010 and translated by (-100, -150).
            newW = dw;
            newH = dh;
            newX = -thumbLoc[0];
            newY = -thumbLoc[1];
            if (previewProject != null && previewProject instanceof PainterProject
                    && ((PainterProject) previewProject).isPattern()) {
                // Pattern previews grow to only half the container and are offset by a quarter of
                // each dimension, so they end centred. In a 1080x1920 container they end at
                // 540x960, shifted a further (270, 480).
                final int newW2 = (int) (0.50f * newW);
                final int newH2 = (int) (0.50f * newH);
                final int newX2 = newX + (int) (0.25f * newW);
                final int newY2 = newY + (int) (0.25f * newH);
                final ViewGroup.LayoutParams params = previewThumb.getLayoutParams();
                // Animates a value from 0 to 1 over 320 ms with a strong deceleration; each update
                // sets size and translation from that value.
                ValueAnimator cosxAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1f);
                cosxAnimator.setDuration(320);
                cosxAnimator.setInterpolator(new DecelerateInterpolator(2));
                cosxAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float) (animation.getAnimatedValue())).floatValue();
                        float h = oh + (newH2 - oh) * value;
                        float w = ow + (newW2 - ow) * value;
                        float x = newX2 * value;
                        float y = newY2 * value;
                        // The same LayoutParams object is modified and reapplied on every frame;
                        // setting it again is what triggers the new layout size.
                        params.height = (int) h;
                        params.width = (int) w;
                        previewThumb.setLayoutParams(params);
                        previewThumb.setTranslationX(0 + x);
                        previewThumb.setTranslationY(0 + y);
                        // The gallery stays fully opaque until the value reaches 0.8, then alpha =
                        // (value - 0.8) / 0.8. At value 1 that gives 0.25, so the gallery ends at
                        // opacity 0.75 just before finish.
                        float startValue = 0.80f;
                        float alpha = (value < startValue) ? 0 : (value - startValue) * 1f / startValue;
                        galleryView.setAlpha(1f - alpha);
                    }
                });
                cosxAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // finish is called only from onAnimationEnd; the cancel callback does
                        // nothing.
                        PainterProjectGallery.this.finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                cosxAnimator.start();
            } else {
                // Non-pattern previews use the full-container target computed above with no extra
                // offset.
                final ViewGroup.LayoutParams params = previewThumb.getLayoutParams();
                ValueAnimator cosxAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1f);
                cosxAnimator.setDuration(320);
                cosxAnimator.setInterpolator(new DecelerateInterpolator(2));
                cosxAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float) (animation.getAnimatedValue())).floatValue();
                        float h = oh + (newH - oh) * value;
                        float w = ow + (newW - ow) * value;
                        float x = newX * value;
                        float y = newY * value;
                        params.height = (int) h;
                        params.width = (int) w;
                        previewThumb.setLayoutParams(params);
                        previewThumb.setTranslationX(0 + x);
                        previewThumb.setTranslationY(0 + y);
                        float startValue = 0.80f;
                        float alpha = (value < startValue) ? 0 : (value - startValue) * 1f / startValue;
                        galleryView.setAlpha(1f - alpha);
                    }
                });
                cosxAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PainterProjectGallery.this.finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                cosxAnimator.start();
            }
        } else {
            // Fallback path: clears the stored preview references, fades the gallery from opaque
            // to transparent over 120 ms, then finishes.
            oldPreviewThumb = null;
            preview = null;
            ValueAnimator cosxAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1f);
            cosxAnimator.setDuration(120);
            cosxAnimator.setInterpolator(new DecelerateInterpolator(2));
            cosxAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((Float) (animation.getAnimatedValue())).floatValue();
                    galleryView.setAlpha(1f - alpha);
                }
            });
            cosxAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    PainterProjectGallery.this.finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            cosxAnimator.start();
        }
    }

    @Override
    protected void share(Project project) {
        // hasPattern stays false for any project that is not a PainterProject; only the project
        // name and this flag are passed to the share options.
        boolean hasPattern = false;
        if (project instanceof PainterProject) {
            hasPattern = ((PainterProject) project).isPattern();
        }
        ShareManager.launchShareOptions(activity, project.getName(), hasPattern);
    }

    /**
     * An inner, non-static class, so each project can reach the enclosing gallery's container and
     * openMain.
     */
    public class PainterProject extends Project {

        PainterProject(String data) {
            super(data);
        }

        /**
         * Checks the filesystem on every call, with no caching. Zipped projects are searched for a
         * "pattern.json" entry; folder projects are checked for that file under
         * projectsPath/location.
         */
        public boolean isPattern() {
            return isZipFile() ? ProjectZip.hasFile(location, "pattern.json") : FileManager
                    .fileExists(FileManager.getProjectsPath() + File.separator + location, "pattern.json");
        }

        @Override
        protected int getTypeIcon() {
            // Pattern projects show the quilt icon; others keep the parent's icon.
            if (isPattern()) {
                return R.drawable.pattern_quilt;
            } else {
                return super.getTypeIcon();
            }
        }

        @Override
        protected void finishOpening() {
            // The renderer invokes this once loading is done; the post moves openMain(this) onto
            // the UI thread.
            PainterGraphicsRenderer.loadProjectListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    container.post(new Runnable() {

                        @Override
                        public void run() {
                            PainterProjectGallery.this.openMain(PainterProject.this);
                        }

                    });
                }
            };
            // The renderer is asked to load the project named "temp", the same entry the
            // new-project handlers delete under the projects path.
            PainterGraphicsRenderer.loadProject = "temp";
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }

    }

}
