/*
 * Builds Android share sheets for training screens and for a settings action, and passes a stored
 * share identifier to the server on user requests. For a session's onLoad action, confirmChange
 * renders the view tree to a JPEG with captureView and queues a RequestShare. When that request's
 * response reaches appModel.responses, onRequestSuccess passes the returned Url and the file to
 * shareContent. Two preference-backed fields hold the identifier and the session token it was last
 * confirmed for. consumeData clears that token whenever the identifier changes, so outgoing user
 * requests carry the identifier until a successful response confirms it again.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import app.core.Action;
import app.core.ImageSize;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.ObservableList;
import app.model.TrainingSession;
import app.model.ViewHolderSet;
import app.ui.theme.ThemeResources;
import app.training.AppConfig;
import app.training.BuildVariant;
import app.media.ImageDecoder;
import app.widget.FramedView;
import app.widget.FrameParams;
import app.widget.Point2;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.DialogPin;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestShare;
import de.belrilia.android.valueObjects.RequestUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ShareHandler extends BaseHandler {
    /**
     * shareIdentifier is the current identifier and sentIdentifier is the session token for which
     * the server echoed it back; both are mirrored to preferences.
     */
    public String shareIdentifier, sentIdentifier;
    public ShareHandler(MainController cx, AppState appModel, DatabaseHelper dbHelper, Context context) {
        super(cx, appModel, dbHelper, context);
    }

    @Override
    public void register() {
        super.register();
        // A link's identifier that a past run kept, and the user it was sent for.
        shareIdentifier = getPreference("2a1ff7b2-5ead-4302-972b-f12d7688ea38");
        sentIdentifier = getPreference("f6d11f02-e6a0-4cf5-bb37-b8adf701e448");
        // Listening starts only after both fields are loaded, so the first request callback
        // already sees the stored values.
        appModel.requests.addListener(this);
    }

    @Override
    public void destroy() {
        // The listener is removed before the base teardown runs.
        appModel.requests.removeListener(this);
        super.destroy();
    }

    @Override
    public boolean consumeData(HashMap DATA) {
        // A value under this key replaces the identifier, and a null or empty value falls back to
        // a fixed default. Only a changed value is stored, and clearing sentIdentifier then makes
        // the next user request carry it again.
        if(DATA.containsKey("93d7464a")) {
            String data = (String)DATA.get("93d7464a");
            if(data == null || data.isEmpty()) data = "4b6a964f-2061-4fe9-b3b7-8a00913db30d";
            if(shareIdentifier == null || !shareIdentifier.equals(data)) {
                shareIdentifier = data;
                setPreference("2a1ff7b2-5ead-4302-972b-f12d7688ea38", shareIdentifier);
                sentIdentifier = null;
                setPreference("f6d11f02-e6a0-4cf5-bb37-b8adf701e448", null);
            }
        }
        // The data is reported as not consumed in every case.
        return false;
    }

    @Override
    public void onRequestSuccess(ObservableList list, RequestBase request) {
        // This callback fires for both the outgoing requests list and the responses list, and the
        // list identity picks the branch.
        if(list == appModel.requests) {
            // Outgoing user requests get the identifier attached unless it was already confirmed
            // for this token. For example, with sentIdentifier "t1" a token "t1" skips it and a
            // token "t2" attaches it.
            if (request instanceof RequestUser) {
                // the identifier was already sent for the current user
                if (sentIdentifier != null && appModel.sessionState.token != null && sentIdentifier.equals(appModel.sessionState.token))
                    return;
                ((RequestUser) request).setValue(shareIdentifier, "ShareIdentifier");
            }
        } else if(list == appModel.responses) {
            if(request instanceof RequestUser) {
                RequestUser userRequest = (RequestUser) request;
                // Only status 0 with an echoed identifier equal to the current one marks it as
                // sent. If consumeData changed the identifier while the request was in flight, the
                // mismatch leaves it to be sent again.
                if(userRequest.statusCode == 0) {
                    if (userRequest.getValue("ShareIdentifier") != null && ((String) userRequest.getValue("ShareIdentifier")).equals(shareIdentifier)) {
                        if (appModel.sessionState.token != null) {
                            sentIdentifier = appModel.sessionState.token;
                            setPreference("f6d11f02-e6a0-4cf5-bb37-b8adf701e448", sentIdentifier);
                        }
                    }
                }
            } else if(request instanceof RequestShare) {
                // The handled share response is taken out of the responses list.
                list.remove(request);
                RequestShare shareRequest = (RequestShare) request;
                View sharedView = (View) shareRequest.data;
                ArrayList<Object> shareObjects = new ArrayList<>();
                if(shareRequest.response instanceof RequestShare.ResponseShare) {
                    RequestShare.ResponseShare shareResponse = (RequestShare.ResponseShare)shareRequest.response;
                    if (shareResponse.getValue("Url")!= null) {
                        shareObjects.add(shareResponse.getValue("Url"));
                    }
                }
                // The Url is added before the file, so shareContent, which uses the first String
                // or File it meets, shares the link when the server returned one and the image
                // otherwise.
                shareObjects.add(shareRequest.file);
                shareContent(shareObjects, false);
            }
        }
    }

    /**
     * Returns false for null or empty content. With wait set it reports success without launching
     * anything, which is how validation runs.
     */
    public boolean shareContent(final List<Object> content, boolean wait) {
        if(content == null || content.isEmpty()) return false;
        if(wait) return true;

        // the first text or file entry decides what is shared
        Intent shareIntent = new Intent();
        for(final Object o : content) {
            if(o instanceof String) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, (String) o);
                shareIntent.setType("text/plain");
                break;
            } else if(o instanceof File) {
                // The file is exposed through the FileProvider authority made of the package name
                // plus ".provider", and the read flag lets the chosen app open the URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", (File) o));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
            }
        }

        // The type stays null when content holds no String or File, so no chooser opens and false
        // is returned.
        if(shareIntent.getType() != null) {
            shareIntent.setAction(Intent.ACTION_SEND);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share_chooser_text)));
            return true;
        }

        return false;
    }

    /**
     * Renders v into a new bitmap, capturing each visible child recursively and drawing it with
     * its accumulated alpha. Hidden, excluded or unsized views give null. With shared set at the
     * top level, the content is moved to start at sharePadding and drawn over a dark background.
     */
    public static Bitmap captureView(View v, List<View> exclude, boolean shared) {
        if(v.getVisibility() != View.VISIBLE) return null;
        if(exclude.contains(v)) return null;
        // Layout params below 1 include MATCH_PARENT (-1) and WRAP_CONTENT (-2) as well as 0, so
        // only views with explicit positive sizes are captured.
        if(v.getLayoutParams().width < 1 || v.getLayoutParams().height < 1) return null;

        if(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0 ) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ArrayList<FrameParams> frames = new ArrayList<>();
            ArrayList<Float> alphas = new ArrayList<>();

            for(View view : FramedView.visibleChildren(v)) {
                // Recursive calls pass shared as false, so padding and the dark background apply
                // only at the top level.
                Bitmap image = captureView(view, exclude, false);
                if(image == null) continue;
                bitmaps.add(image);

                FrameParams frame = FrameParams.frameOf(view);

                Point2 origin = new Point2(frame.leftMargin, frame.topMargin);
                ImageSize imageSize = new ImageSize(image.getWidth(), image.getHeight());
                // Each child frame keeps the child's margins as its origin but takes the size of
                // the captured bitmap.
                FrameParams viewFrame = new FrameParams(origin, imageSize);
                frames.add(viewFrame);

                // accumulated alpha along the parent chain, from the child up to but not including v
                View current = view;
                float alpha = 1;
                // The loop multiplies alphas up the parent chain and stops at v. A child at 0.5
                // inside an intermediate parent at 0.8 is drawn at 0.4.
                while(current != null && current != v) {
                    alpha *= current.getAlpha();
                    View view2 = current.getParent() instanceof View ? (View)current.getParent() : null;
                    current = view2;
                }
                alphas.add(alpha);
            }

            // A group with no drawable children and no background yields null, so its own parent
            // skips it.
            if(bitmaps.size() == 0 && v.getBackground() == null) {
                return null;
            } else if(shared) {
                int top = Integer.MAX_VALUE;
                for(FrameParams frame : frames) {
                    top = Math.min(top, frame.topMargin);
                }

                // The smallest top margin is moved to sharePadding. With padding 24 and top 100
                // the offset is -76, and every frame moves up by 76.
                int offset = ThemeResources.sharePadding - top;
                for(int i = 0; i < frames.size(); i++) {
                    FrameParams frame = frames.get(i);
                    frames.set(i, frame.offset(0, offset));
                }
            }

            FrameParams boundingRect = new FrameParams(Point2.origin(), FrameParams.frameOf(v).toSize());
            // In shared mode the height starts at 0, so it comes only from the children plus the
            // bottom padding added below.
            if(shared) boundingRect.height = 0;
            for(int i = 0; i < frames.size(); i++) {
                FrameParams frame = frames.get(i);

                // keep wider children centered by shifting the others
                if(frame.right() > boundingRect.width) {
                    // With a bounding width of 300 and a child whose right edge is 340, halfDiff
                    // is 20, and every other frame moves right by 20.
                    int halfDiff = (frame.right() - boundingRect.width) / 2;
                    for(int j = 0; j < frames.size(); j++) {
                        if(i != j) frames.set(j, frames.get(j).offset(halfDiff, 0));
                    }
                }

                boundingRect = boundingRect.union(frame);
            }
            // Bottom padding matches the top padding set by the offset above.
            if(shared) boundingRect.height += ThemeResources.sharePadding;

            Bitmap returnBitmap = Bitmap.createBitmap(boundingRect.width, boundingRect.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnBitmap);
            if(shared) {
                canvas.drawColor(ThemeResources.colorBackgroundDark);
            } else {
                // v's visible children are hidden while v draws itself, so only its own background
                // and drawing land on the canvas. The children are then painted from their own
                // bitmaps, and only the ones hidden here are made visible again.
                ArrayList<View> temporaryHidden = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        temporaryHidden.add(child);
                        child.setVisibility(View.GONE);
                    }
                }

                v.draw(canvas);

                for (View child : temporaryHidden) child.setVisibility(View.VISIBLE);
            }

            Paint paint = new Paint();
            for(int i = 0; i < bitmaps.size(); i++) {
                Bitmap image = bitmaps.get(i);
                FrameParams frame = frames.get(i);
                // Alpha is scaled to the 0–255 paint range, so 0.4 becomes 102.
                paint.setAlpha((int) (alphas.get(i) * 0xFF));
                canvas.drawBitmap(image, frame.leftMargin, frame.topMargin, paint);
                // Child bitmaps are owned by this call and recycled once drawn; only the composite
                // is returned.
                image.recycle();
            }

            return returnBitmap;
        } else {
            // Leaf views and empty groups are drawn directly at their layout size.
            Bitmap returnBitmap = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnBitmap);
            v.draw(canvas);
            return returnBitmap;
        }
    }

    /**
     * A settings share action shares a fixed link chosen by build variant. A session's onLoad
     * captures its view and queues an upload. A pin dialog without a result or a locked completed
     * day gives false. With validateOnly set, no capture happens and true is returned.
     */
    @Override
    public boolean confirmChange(Action action, Object data, boolean validateOnly) {
        if(action.owner instanceof ContainerSettings) {
            if(action == ((ContainerSettings)action.owner).shareAction) {
                View sourceView = (View) data;
                // validateOnly is passed as wait, so validation returns true without opening a
                // chooser.
                return shareContent(Arrays.asList((Object) (AppConfig.buildVariant == BuildVariant.live ? "https://share.sportsapp.example" : "https://sharetest.sportsapp.example")), validateOnly);
            }
        } else if(action.owner instanceof TrainingSession && action == ((TrainingSession) action.owner).onLoad) {
            TrainingSession s = (TrainingSession)action.owner;
            // A pin dialog whose achievedOn is null is refused, and so is a locked completed coach
            // day.
            if(s instanceof DialogPin && ((DialogPin)s).pin.achievedOn == null) {
                return false;
            } else if(s instanceof ContainerCoachDayCompleted && ((ContainerCoachDayCompleted)s).locked) {
                return false;
            }

            if(!validateOnly) {
                if(data instanceof ViewHolderSet) {
                    ViewHolderSet viewHolder = (ViewHolderSet) data;
                    if(viewHolder.first != null) {
                        // viewHolder.views is the exclude list, and shared mode adds the padding
                        // and the dark background.
                        Bitmap bitmap = captureView(viewHolder.first, viewHolder.views, true);
                        if(bitmap == null) return false;

                        // Each capture gets a fresh UUID file name in the external directory, so
                        // earlier captures are never overwritten.
                        File file = new File(AppConfig.externalDir, BaseHandler.generateUuid() + ".jpg");
                        try(FileOutputStream outputStream = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                        } catch(Exception e) {
                            // The bitmap is recycled on both the failure and the success path, and
                            // a failed write makes confirmChange return false.
                            bitmap.recycle();
                            return false;
                        }

                        bitmap.recycle();
                        if(!file.exists()) return false;

                        RequestShare shareDataRequest = new RequestShare();
                        shareDataRequest.setValue(androidx.fragment.app.M_2.b(ImageDecoder.typeOf(viewHolder.owner)), "SourceId");
                        shareDataRequest.file = file;
                        // viewHolder.second comes back in onRequestSuccess, where it is cast to
                        // View.
                        shareDataRequest.data = viewHolder.second;
                        shareDataRequest.sendMode = 2;
                        appModel.requests.add(shareDataRequest);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        // True covers validation, a queued upload, and any action this handler does not own.
        return true;
    }

    @Override
    public void onItemChanged(TrainingSession itm, boolean wait) {
        if(!wait) {
            if(itm instanceof ContainerSettings) {
                ((ContainerSettings)itm).shareAction = new Action(this, itm);
            } else if(ImageDecoder.typeOf(itm) != 1) {
                itm.onLoad = new Action(this, itm);
            }
        }
    }

    @Override
    public void onItemUpdated(TrainingSession itm, boolean wait) {
        if(!wait) {
            if(itm instanceof ContainerSettings) {
                BaseHandler.release(((ContainerSettings) itm).shareAction);
            } else {
                // onLoad is cleared after release so confirmChange no longer matches a stale
                // action.
                BaseHandler.release(itm.onLoad); itm.onLoad = null;
            }
        }
    }

    @Override
    public void onRequestSuccess(ObservableList list, Object data) {
        // The untyped overload casts to RequestBase and delegates, so any other data type throws
        // ClassCastException.
        onRequestSuccess(list, (RequestBase)data);
    }
}
