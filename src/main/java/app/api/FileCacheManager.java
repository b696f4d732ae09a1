/*
 * Keeps a cache of files in the app files directory, copying bundled assets on demand and
 * downloading missing files from the server. Server responses fill the Files table and rebuild
 * CoachFiles, which links each coach day and training to the file ids its exercises need.
 * onItemHighlighted turns CoachFiles into cached fractions. The reset action queues a RequestFile
 * for each missing file and shows a files dialog. pendingDownloads groups Download items by file
 * id, so one request serves them all, and progress events and the final response update those
 * items and the dialog totals. requestedFiles records hashes already resolved, so assets are
 * copied at most once until a cache delete clears it.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import app.fitness.codes.WorkoutCodes;
import app.core.Action;
import app.core.ImageSize;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.media.ImageDecoder;
import app.model.Download;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.TrainingSession;
import app.model.Version;
import app.training.AppConfig;
import app.util.Strings;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerCoachDayBase;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.DialogFiles;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestCoach;
import de.belrilia.android.valueObjects.RequestFile;
import de.belrilia.android.valueObjects.ResponseFiles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class FileCacheManager extends BaseHandler
		implements PropertyChangeListener
{
	/**
	 * Keyed by file id, each list holds the Download items waiting on one RequestFile.
	 * enqueueDownload creates the list and sends the request when the first item arrives.
	 * onRequestSuccess removes the entry when that request's response is handled.
	 */
	public final HashMap<Integer, List<Download>> pendingDownloads = new HashMap<>();
	/**
	 * Hashes resolveFile has already handled. Later calls with the same hash skip the exists check
	 * and the asset copy. onDialog clears it after deleting cached files.
	 */
	public final HashSet<String> requestedFiles = new HashSet<>();

	// Constructor
	public FileCacheManager(final MainController contextHolder, final AppState appModel, final DatabaseHelper db, final Context context)
	{
		super(contextHolder, appModel, db, context);
	}
	// List cached files: videos (".mp4" or ".mp4.download") or all others.
	public static ArrayList<File> listCachedFiles(final boolean videos)
	{
		final ArrayList<File> result = new ArrayList<>();
		// listFiles returns null when the directory can't be read, which yields an empty list.
		final File[] files = AppConfig.filesDir.listFiles();
		if (files != null) {
			for (final File file : files) {
				// Lowercased so ".MP4" also matches. A partial ".mp4.download" file counts as a
				// video.
				final String fileName = file.getName().toLowerCase();
				if (fileName.endsWith(".mp4") || fileName.endsWith(".mp4.download")) {
					if (videos) {
						result.add(file);
					}
				} else if (!videos) {
					result.add(file);
				}
			}
		}
		return result;
	}
	// Compress an image to the given size, the input file remains intact.
	public static boolean compressImage(final File input, final File output, final Double size)
	{
		if (!input.exists()) {
			return false;
		}
		int origWidth, origHeight, origRotate;
		try {
			// EXIF supplies width and height when present. 0 means the tag is missing, which the
			// check below handles.
			final ExifInterface exif = new ExifInterface(input.getAbsolutePath());
			origWidth  = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,  0);
			origHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:  origRotate =  90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: origRotate = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: origRotate = 270; break;
				default: origRotate = 0; break;
			}
		} catch (final Exception e) {
			return false;
		}
		if (origWidth == 0) {
			// A bounds-only decode reads the dimensions without allocating pixels.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(input.getAbsolutePath(), options);
			origWidth = options.outWidth;
			origHeight = options.outHeight;
		}
		// Scaling runs in two steps. decodeFile gets a target near the requested width, then
		// the exact scale is applied. With size 800 and a 3200 pixel wide original, zoomX is 0.25
		// and the target is 800 wide. A null size, or an original narrower than size, keeps zoom
		// at 1.0.
		double zoomX = (size != null) ? size / origWidth : 1.0;
		if (zoomX > 1.0) zoomX = 1.0;
		final Bitmap originalImage = ImageDecoder.decodeFile(input, null, new ImageSize((int)(origWidth * zoomX), (int)(origHeight * zoomX)));
		if (originalImage == null) {
			return false;
		}
		Bitmap resizedImage = originalImage;
		final int newWidth = originalImage.getWidth();
		final int newHeight = originalImage.getHeight();
		// The decoded bitmap may still be wider than size, so a second factor brings it to exactly
		// size wide, never larger. For example, a 1600 wide result with size 800 gives zoomY 0.5
		// and an 800 wide bitmap.
		double zoomY = (size != null) ? size / newWidth : 1.0;
		if (zoomY > 1.0) zoomY = 1.0;
		if (zoomY < 1.0) {
			resizedImage = Bitmap.createScaledBitmap(resizedImage,
				(int)(newWidth * zoomY), (int)(newHeight * zoomY), true);
		}
		// Rotation runs after scaling, so the matrix works on the smaller bitmap. For 90 and 270
		// degrees the output's width and height swap.
		if (origRotate != 0) {
			final Matrix matrix = new Matrix();
			matrix.setRotate(origRotate,
				(float)resizedImage.getWidth()  / 2.0f,
				(float)resizedImage.getHeight() / 2.0f);
			resizedImage = Bitmap.createBitmap(resizedImage, 0, 0,
				resizedImage.getWidth(), resizedImage.getHeight(), matrix, true);
		}
		try {
	    	final FileOutputStream fos = new FileOutputStream(output);
	    	// Always written as JPEG at quality 90, whatever the input format was.
	    	resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
	    	fos.close();
		} catch (final Exception e) {
			return false;
		}
		return true;
	}
	// Remove the listener.
	@Override
	public final void destroy()
	{
		// Mirrors register: the appModel listener is removed before the base teardown, and
		// register adds it after base registration.
		appModel.removeListener(this);
		super.destroy();
	}
	// Add the listener.
	@Override
	public final void register()
	{
		super.register();
		appModel.addListener(this);
	}
	// Handle a finished request: store file info, coach file lists and download results.
	@Override
	@SuppressWarnings("unchecked")
	public final void onRequestSuccess(final ObservableList list, final RequestBase request)
	{
		// Only the shared responses list is handled; calls for other lists return at once.
		if (list != appModel.responses) {
			return;
		}
		if (request.response instanceof ResponseFiles) {
			final ArrayList<ResponseFiles.File> files = (ArrayList<ResponseFiles.File>)((ResponseFiles)request.response).getValue("Files");
			if (files != null) {
				for (final ResponseFiles.File file : files) {
					saveFile(file.getInteger("Id"),
						(String)file.getValue("Type"), (String)file.getValue("Hash"),
						(String)file.getValue("Extension"), file.getInteger("Size"));
				}
			}
		}
		// A coach response rebuilds CoachFiles from scratch in one transaction. For each training,
		// the width, height and groupId values of every exercise found in namesByKey go into a
		// set. A file used by several exercises of one training therefore gets a single row.
		if (request instanceof RequestCoach && request.response instanceof RequestCoach.ResponseCoach) {
			final List<RequestCoach.ResponseCoachTraining> trainings = (List<RequestCoach.ResponseCoachTraining>)((RequestCoach.ResponseCoach)request.response).getValue("Trainings");
			if (trainings != null) {
				database.beginTransaction();
				database.clearTable("CoachFiles");
				for (final RequestCoach.ResponseCoachTraining training : trainings) {
					final HashSet<Integer> fileIds = new HashSet<>();
					final List<RequestCoach.ResponseCoachExercise> exercises = (List<RequestCoach.ResponseCoachExercise>)training.getValue("Exercises");
					if (exercises != null) {
						for (final RequestCoach.ResponseCoachExercise exercise : exercises) {
							final ContainerExercise item = (exercise.getInteger("ExerciseId") != null &&
								appModel.namesByKey.containsKey(exercise.getInteger("ExerciseId"))) ?
								(ContainerExercise)appModel.namesByKey.get(exercise.getInteger("ExerciseId")) : null;
							if (item != null) {
								if (item.width != null) {
									fileIds.add(item.width);
								}
								if (item.height != null) {
									fileIds.add(item.height);
								}
								if (item.groupId != null) {
									fileIds.add(item.groupId);
								}
							}
						}
					}
					for (final Integer fileId : fileIds) {
						// Only ids that already have a Files row are stored, with that row's size,
						// and its hash as fileName. Ids unknown to Files are skipped.
						final ArrayList<ContentValues> rows = database.queryRows("Files", "id=" + fileId.toString(),
							new String[] { "fileHash", "size" }, null);
						if (rows.size() > 0) {
							final ContentValues values = new ContentValues();
							values.put("id", fileId);
							values.put("day", training.getInteger("Day"));
							values.put("trainingId", training.getInteger("Id"));
							values.put("size", rows.get(0).getAsInteger("size"));
							values.put("fileName", rows.get(0).getAsString("fileHash"));
							database.upsert("CoachFiles", values, null);
						}
					}
				}
				database.commitTransaction();
			}
		}
		// statusCode 0 is success: each waiting Download gets progress 1.0 and is passed to
		// startDownload. A false result there, for a ready file or a missing one, sets state 3.
		// True keeps state 2 while the resize runs. Any other status clears progress and sets
		// state 4.
		if (request instanceof RequestFile) {
			list.remove(request);
			final RequestFile fileRequest = (RequestFile)request;
			final Integer fileId = (Integer)fileRequest.data;
			final List<Download> downloads = pendingDownloads.containsKey(fileId) ? pendingDownloads.get(fileId) : null;
			if (downloads != null) {
				for (final Download download : downloads) {
					if (fileRequest.statusCode == 0) {
						download.setProgress(1.0);
						if (!startDownload(download)) {
							download.setState(3);
						}
					} else {
						download.setProgress(null);
						download.setState(4);
					}
					updateProgress(download);
				}
				// Dropping the entry lets a later enqueueDownload for the same id send a fresh
				// request.
				pendingDownloads.remove(fileId);
			}
		}
	}
	// Forwards untyped calls to the typed handler.
	@Override
	public final void onRequestSuccess(final ObservableList list, final Object request)
	{
		// A non-RequestBase argument throws ClassCastException here.
		onRequestSuccess(list, (RequestBase)request);
	}
	// Queue a download for the item unless its file is already cached; returns false if nothing needs downloading.
	public final boolean enqueueDownload(final Download download)
	{
		if (download.url == null) {
			return false;
		}
		// resolveFile may copy a bundled asset first, so a file shipped in assets counts as cached
		// and is never requested.
		final File fileName = resolveFile(download.url);
		if (fileName.exists()) {
			return false;
		}
		// Every queued item gets state 2, including one that joins an existing list.
		download.setState(2);
		final HashMap<Integer, List<Download>> downloadQueue = pendingDownloads;
		List<Download> items = downloadQueue.containsKey(download.id) ? downloadQueue.get(download.id) : null;
		if (items == null) {
			downloadQueue.put(download.id, items = new ArrayList<>());
		}
		// Duplicates are ignored. Only the first item for a file id builds the RequestFile, and
		// later items share its response.
		if (!items.contains(download)) {
			items.add(download);
			if (items.size() == 1) {
				final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				final Point screenSize = new Point();
				display.getSize(screenSize);
				final RequestFile request = new RequestFile();
				request.setValue(download.id, "Id");
				request.file = fileName;
				// The longer screen side is sent: a 1080 by 1920 display sends 1920.0.
				request.setValue((double)Math.max(screenSize.x, screenSize.y), "Width");
				// Registering this handler routes the request's progress events to propertyChange.
				request.propertyChanges.addPropertyChangeListener(this);
				// data carries the file id, so responses and progress events can find the
				// pendingDownloads entry.
				request.data = download.id;
				// Mode 1 puts the new request at the head of the request queue; other modes append
				// it.
				if (download.mode == 1) {
					appModel.requests.add(0, request);
				} else {
					appModel.requests.add(request);
				}
			}
		}
		if (download.mode == 1) {
			// The matching file request found after the head of the queue moves to the head.
			for (int i = 0; i < appModel.requests.size(); ++i) {
				final RequestBase item = (RequestBase)appModel.requests.get(i);
				// i > 0 skips a request that is already at the head. The method returns true
				// whether or not a move happened.
				if ((item instanceof RequestFile) && ((RequestFile)item).getInteger("Id").intValue() == download.id && i > 0) {
					final ObservableList requests = appModel.requests;
					final int index = requests.indexOf(item);
					if (index >= 0 && index < requests.size()) {
						requests.remove(item);
						requests.add(0, item);
					}
					return true;
				}
			}
			return true;
		}
		return true;
	}
	// Fill type, file hash and size from the Files table, or return null if the file is unknown.
	public final Download fillFileInfo(final Download download)
	{
		// The id is concatenated into the selection. Fields are reused: status gets type, url gets
		// fileHash, and retries gets size, which updateProgress later uses as the item's weight.
		final ArrayList<ContentValues> rows = database.queryRows("Files", "id=" + download.id, null, null);
		if (rows.size() == 0) {
			return null;
		}
		download.status  = rows.get(0).getAsInteger("type");
		download.url     = rows.get(0).getAsString ("fileHash");
		download.retries = rows.get(0).getAsInteger("size");
		return download;
	}
	// Copy a file from assets into the files directory on its first request and return its location, or null for a null hash.
	public final File resolveFile(final String fileHash)
	{
		if (fileHash == null) {
			return null;
		}
		final File file = new File(AppConfig.filesDir, fileHash);
		if (requestedFiles.contains(fileHash)) {
			// This file was already requested in this session.
			return file;
		}
		// The hash is marked before any copy is tried, so a failed copy is not retried until
		// requestedFiles is cleared.
		requestedFiles.add(fileHash);
		if (file.exists()) {
			return file;
		}
		final AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open("files/" + fileHash);
			// A missing asset throws FileNotFoundException and leaves the returned file absent.
			// Any other IO error deletes the partial copy.
			out = new FileOutputStream(file);
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (final FileNotFoundException ignored) {
		} catch (final IOException e) {
			e.printStackTrace();
			file.delete();
		}
		// Each stream is closed in its own try, so a failure closing one doesn't skip the other.
		try {
			if (in != null) {
				in.close();
			}
		} catch (final Exception ignored) {
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (final Exception ignored) {
		}
		// The File is returned whether or not it exists, so callers check exists().
		return file;
	}
	// Use the resized copy of an image if it exists, else resize it in the background; returns true while resizing.
	public final boolean startDownload(final Download download)
	{
		if (download.url == null) {
			return false;
		}
		final File file = resolveFile(download.url);
		if (!file.exists()) {
			return false;
		}
		// Only items with status 2 and a nonzero size get a resized copy; the others use the
		// cached file directly. A false return means either download.file is set or the source
		// file is missing.
		if (download.status != 2 || download.size == null || download.size == 0.0) {
			download.file = file;
			return false;
		}
		// The size goes into the name before the first dot: "abc.jpg" with size 800.0 becomes
		// "abc.800.0.jpg", and a name with no dot becomes "abc.800".
		final String fileExt = file.getName();
		final int dot = fileExt.indexOf(".");
		final File result = new File(AppConfig.filesDir, (dot > 0) ?
			fileExt.substring(0, dot) + "." + download.size + "." + fileExt.substring(dot + 1) :
			fileExt + "." + download.size.intValue());
		if (result.exists()) {
			download.file = result;
			return false;
		}
		// The item stays in state 2 during the resize, so onRequestSuccess does not mark it 3.
		if (download.state != 2) {
			download.setState(2);
		}
		// The copy is made off the calling thread, and true tells the caller the result is still
		// pending.
		new Thread(new BackgroundTask(this, file, result, download, 0)).start();
		return true;
	}
	// Set progress values of dialog when download item progresses.
	@SuppressWarnings("unchecked")
	public final void updateProgress(final Download download)
	{
		if (appModel == null) {
			return;
		}
		// Only a files dialog that is currently shown and lists this item gets updated.
		if (!(appModel.dialog instanceof DialogFiles)) {
			return;
		}
		final DialogFiles dialog = (DialogFiles)appModel.dialog;
		if (!dialog.files.contains(download)) {
			return;
		}
		// The dialog's single-file bar follows whichever item is in state 2.
		if (download.state == 2) {
			dialog.progress = (download.progress != null) ? download.progress : 0.0;
			dialog.notifyListeners(null, null, "progressFile");
		}
		// Overall progress weights each item by retries, which holds its size. Case 1 adds the
		// finished fraction, and cases 2 and 3 add the whole size. For example, sizes 100 and 300,
		// with the first in case 2 and the second in case 1 at 0.5, give (100 + 150) / 400 =
		// 0.625.
		double total = 0.0;
		double downloaded = 0.0;
		for (final Download item : (ArrayList<Download>)dialog.files) {
			total += (item.retries != null) ? item.retries : 0.0;
			switch (androidx.fragment.app.M_2.b(item.state)) {
				case 1:
					downloaded += (item.retries != null ? item.retries : 0.0) * (item.progress != null ? item.progress : 0.0);
					break;
				case 2:
				case 3:
					downloaded += (item.retries != null) ? item.retries : 0.0;
					break;
				default:
					break;
			}
		}
		dialog.overallProgress = (total > 0.0) ? (double)downloaded / total : 0.0;
		dialog.notifyListeners(null, null, "progressOverall");
		// The dialog closes itself only when overall progress reaches exactly 1.0.
		if (dialog.overallProgress == 1.0) {
			appModel.setDialog(null);
		}
	}
	// Migrate cached files after an update from an older version.
	@Override
	public final void onPageChanged(final Version oldVersion, final Version newVersion)
	{
		// A null old version skips the migration.
		if (oldVersion == null) {
			return;
		}
		if (oldVersion.compareWith(Version.parse("2.18")) < 0) {
			// Before 2.18 videos were stored without the ".mp4" extension, rename them.
			final ArrayList<ContentValues> items = database.queryRows("Files", null, null, null);
			for (final ContentValues values : items) {
				// The row's hash is updated even when the file is absent, so the table matches the
				// name the file would have.
				if (values.getAsInteger("type") == 1) {
					// resolveFile may copy a bundled asset before the rename.
					final File orig = resolveFile(values.getAsString("fileHash"));
					final File hkey = new File(orig.getParentFile(), WorkoutCodes.concatStrings(values.getAsString("fileHash"), ".mp4"));
					if (orig.exists()) {
						try {
							orig.renameTo(hkey);
						} catch (final Exception ignored) {
						}
					}
					values.put("fileHash", hkey.getName());
					database.upsert("Files", values, "id=" + values.getAsInteger("id"));
				}
			}
		}
	}
	// Release the item's actions.
	@Override
	public final void onItemUpdated(final TrainingSession item, boolean mapping)
	{
		// Undoes onItemChanged by releasing each created action and clearing the retry, reset,
		// load and save fields.
		release(item.onRetry);   item.onRetry   = null;
		release(item.onReset);   item.onReset   = null;
		if (item instanceof ContainerSettings) {
			final ContainerSettings settings = (ContainerSettings)item;
			release(settings.deleteVideosAction);
			release(settings.deleteOthersAction);
		} else if (item instanceof ContainerBaseFile) {
			final ContainerBaseFile file = (ContainerBaseFile)item;
			release(file.loadCallback); file.loadCallback = null;
			release(file.saveCallback); file.saveCallback = null;
		}
	}
	// Create the item's actions.
	@Override
	public final void onItemChanged(final TrainingSession item, boolean mapping)
	{
		// Each action is built with this handler and the item, and confirmChange tells them apart
		// by comparing the action with the owner's fields.
		item.onRetry = new Action(this, item);
		item.onReset = new Action(this, item);
		if (item instanceof ContainerSettings) {
			final ContainerSettings settings = (ContainerSettings)item;
			settings.deleteVideosAction = new Action(this, item);
			settings.deleteOthersAction = new Action(this, item);
		} else if (item instanceof ContainerBaseFile) {
			final ContainerBaseFile file = (ContainerBaseFile)item;
			file.loadCallback = new Action(this, item);
			file.saveCallback = new Action(this, item);
		}
	}
	// One of our download requesters has obtained a progress event.
	@Override
	public final void propertyChange(final PropertyChangeEvent event)
	{
		if ((event.getSource() instanceof RequestFile) && event.getPropertyName().equals("progress")) {
			final RequestFile request = (RequestFile)event.getSource();
			final Integer fileId = (Integer)request.data;
			// A duration of 1.0 is skipped; onRequestSuccess sets progress 1.0 itself when the
			// response arrives.
			if (request.duration == 1.0) {
				return;
			}
			final List<Download> downloads = (pendingDownloads.containsKey(fileId)) ? pendingDownloads.get(fileId) : null;
			if (downloads != null) {
				for (final Download download : downloads) {
					// duration is used as the progress fraction for every Download waiting on this
					// file id.
					download.setProgress(request.duration);
					updateProgress(download);
				}
			}
		}
	}
	// Compute the cache progress of coach days and trainings, and the cache sizes shown in settings.
	@Override
	public final void onItemHighlighted(final TrainingSession item, boolean mapping)
	{
		if (item instanceof ContainerBaseFile) {
			final List<ContainerBaseFile> files = ((ContainerBaseFile)item).items;
			if (files != null) {
				for (final ContainerBaseFile file : files) {
					file.progress = 0.0;
					// Each child filters CoachFiles by its day or by its training id; any other
					// type passes a null selection.
					final String query = file instanceof ContainerCoachDayBase ? "day=" + ((ContainerCoachDayBase)file).dayId :
							file instanceof ContainerCoachTrainingBase ? "trainingId=" + file.sessionId : null;
					final ArrayList<ContentValues> items = database.queryRows("CoachFiles", query, new String[] { "fileName", "size" }, null);
					// Progress is the size-weighted share of files present: sizes 200 and 600 with
					// only the first cached give 0.25. Rows with a null size are skipped, and no
					// rows at all counts as fully cached.
					if (items.size() > 0) {
						double total = 0.0, done = 0.0;
						for (final ContentValues values : items) {
							final Double size = values.getAsDouble("size");
							if (size == null) {
								continue;
							}
							total += size;
							// resolveFile may copy a bundled asset here, which makes it count as
							// cached.
							final File localFile = resolveFile(values.getAsString("fileName"));
							if (localFile != null) {
								if (localFile.exists()) {
									done += size;
								}
							}
						}
						file.progress = (total > 0) ? (double)done / total : 0.0;
					} else {
						file.progress = 1.0;
					}
				}
			}
		}
		if (item instanceof ContainerSettings) {
			final ContainerSettings settings = (ContainerSettings)item;
			final List<File> videos = listCachedFiles(true);
			final List<File> others = listCachedFiles(false);
			// Pass 0 sums the videos and pass 1 all other files, each notifying its own property.
			for (int i = 0; i < 2; ++i) {
				double size = 0.0;
				for (final File file : ((i == 0) ? videos : others)) {
					// Sizes are summed in MiB, so a 3145728 byte file adds 3.0.
					size += (double)file.length() / (double)(1024 * 1024);
				}
				if (i == 0) {
					settings.videosSize = size;
					settings.notifyListeners(null, null, "filesSizesVideos");
				} else {
					settings.othersSize = size;
					settings.notifyListeners(null, null, "filesSizesOthers");
				}
			}
		}
	}
	// Handle a button of the files dialog or of a delete confirmation dialog.
	@Override
	@SuppressWarnings("unchecked")
	public final void onDialog(final DialogText dialog, final Message button)
	{
		if (dialog instanceof DialogFiles) {
			final DialogFiles dialogFiles = (DialogFiles)dialog;
			// The files dialog is closed first, whichever button was pressed.
			if (appModel.dialog == dialog) {
				appModel.setDialog(null);
			}
			if ((button.payload instanceof Integer) && ((Integer)button.payload == 0)) {
				// Cancel button pressed.
				for (final Download item : (ArrayList<Download>)dialogFiles.files) {
					final List<Download> list = pendingDownloads.containsKey(item.id) ? pendingDownloads.get(item.id) : null;
					// A request is cancelled only when this item is its sole waiter or no list
					// exists, so other items sharing the file keep their request.
					if (list == null || list.size() == 1) {
						for (int i = 0; i < appModel.requests.size(); ++i) {
							if (appModel.requests.get(i) instanceof RequestFile) {
								final RequestFile request = (RequestFile)appModel.requests.get(i);
								final Integer fileId = request.getInteger("Id");
								if (fileId == item.id) {
									appModel.requests.remove(request);
									// The cancelled request moves to responses with statusCode -1.
									// In onRequestSuccess a nonzero status sets the waiting items
									// to state 4 and removes the pending entry.
									request.statusCode = -1;
									appModel.responses.add(request);
									break;
								}
							}
						}
					}
				}
			}
		} else if (dialog.tag instanceof String) {
			final String tag = (String)dialog.tag;
			// These tags are set by the delete actions in confirmChange: the first marks the video
			// dialog, the second the dialog for all other files.
			if (tag.equals("59b66192-354a-432b-a1ec-77e84250dfe7") || tag.equals("7669e027-0ef9-48a0-bd90-0d7285e9ef6f")) {
				if (appModel.dialog == dialog) {
					appModel.setDialog(null);
				}
				if ((button.payload instanceof Integer) && ((Integer)button.payload == 1)) {
					// Delete button pressed.
					final boolean videos = tag.equals("59b66192-354a-432b-a1ec-77e84250dfe7");
					for (final File file : listCachedFiles(videos)) {
						file.delete();
					}
					// Clearing requestedFiles makes resolveFile check, and copy assets, again
					// after the deletion.
					requestedFiles.clear();
					ContainerSettings settings = null;
					// The queue is searched from its end, and the last settings item found has its
					// sizes recomputed.
					for (int i = appModel.queue.size() - 1; i >= 0; --i) {
						final TrainingSession item = (TrainingSession)appModel.queue.get(i);
						if (ContainerSettings.class.isInstance(item)) {
							settings = ContainerSettings.class.cast(item);
							break;
						}
					}
					if (settings != null) {
						onItemHighlighted(settings, false);
					}
				}
			}
		}
	}
	// Handle an action of an item; when validateOnly is set, only report whether the action applies.
	@Override
	@SuppressWarnings("unchecked")
	public final boolean confirmChange(final Action action, final Object data, final boolean validateOnly)
	{
		if (action.owner instanceof TrainingSession) {
			final TrainingSession owner = (TrainingSession)action.owner;
			if (action == owner.onRetry) {
				if (!(data instanceof Download)) {
					return false;
				}
				if (validateOnly) {
					return true;
				}
				final Download download = (Download)data;
				// Retry resets the state to 1 and reloads the file info. It then queues a request,
				// which returns true, or uses the cached file directly. The result says whether a
				// file is available.
				download.setState(1);
				fillFileInfo(download);
				if (enqueueDownload(download)) {
					// Still downloading.
					return true;
				}
				startDownload(download);
				return download.file != null;
			} else if (action == owner.onReset) {
				// Reset is allowed only when no dialog is shown and at least one child is below
				// 1.0 progress.
				if (appModel.dialog != null) {
					return false;
				}
				if (owner.items == null) {
					return false;
				}
				if (owner.items.size() == 0) {
					return false;
				}
				boolean found = false;
				for (final ContainerBaseFile item : (List<ContainerBaseFile>)owner.items) {
					if (item.progress < 1.0) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
				if (validateOnly) {
					return true;
				}
				// File ids from all children go into one map, so a file shared by several days is
				// queued once. Ids without a Files row are dropped.
				final HashMap<Integer, Download> items = new HashMap<>();
				for (final ContainerBaseFile item : (List<ContainerBaseFile>)owner.items) {
					final String query = item instanceof ContainerCoachDayBase ? "day=" + ((ContainerCoachDayBase)item).dayId :
							item instanceof ContainerCoachTrainingBase ? "trainingId=" + item.sessionId : null;
					final ArrayList<ContentValues> rows = database.queryRows("CoachFiles", query, new String[] { "id" }, null);
					for (final ContentValues values : rows) {
						final Integer fileId = values.getAsInteger("id");
						if (!items.containsKey(fileId)) {
							final Download download = fillFileInfo(new Download(fileId, 0.0));
							if (download != null) {
								items.put(fileId, download);
							}
						}
					}
				}
				if (items.size() == 0) {
					return false;
				}
				final ArrayList<Download> enqueuedItems = new ArrayList<>(items.values());
				int i = 0;
				// Items that are already cached are removed in place, and i advances only when an
				// item stays.
				while (i < enqueuedItems.size()) {
					if (!enqueueDownload(enqueuedItems.get(i))) {
						enqueuedItems.remove(i);
						continue;
					}
					++i;
				}
				if (enqueuedItems.size() == 0) {
					return false;
				}
				final DialogFiles dialog = new DialogFiles();
				dialog.title = Strings.get(R.string.dialog_files_title);
				dialog.subtitle = Strings.get(R.string.dialog_files_text);
				// The cancel message is built with 0, the payload onDialog treats as cancel.
				dialog.messages = new Message[] {
					new Message(Strings.get(R.string.dialog_files_button_cancel), false, 0),
					new Message(Strings.get(R.string.dialog_files_button_background))
				};
				dialog.files.addAll(enqueuedItems);
				dialog.listener = this;
				appModel.setDialog(dialog);
			}
		}
		if (action.owner instanceof ContainerSettings) {
			final ContainerSettings owner = (ContainerSettings)action.owner;
			if (action == owner.deleteVideosAction || action == owner.deleteOthersAction) {
				final boolean videos = (action == owner.deleteVideosAction);
				final Double size = videos ? owner.videosSize : owner.othersSize;
				// Deletion is offered only when the shown size is nonzero. The files are deleted
				// later, when the confirmation dialog's button carrying 1 reaches onDialog.
				if (size == null || size == 0.0) {
					return false;
				}
				if (validateOnly) {
					return true;
				}
				final Message[] buttons = new Message[] {
					new Message(Strings.get(R.string.cancel), true),
					new Message(Strings.get(R.string.settings_files_delete_confirm_delete), false, 1) };
				final DialogText dialog = new DialogText(
					Strings.get(R.string.settings_files_delete_confirm_title),
					Strings.get(R.string.settings_files_delete_confirm_text),
					buttons, this);
				// The tag tells onDialog which group to delete.
				dialog.tag = videos ? "59b66192-354a-432b-a1ec-77e84250dfe7" : "7669e027-0ef9-48a0-bd90-0d7285e9ef6f";
				appModel.setDialog(dialog);
			}
		} else if (action.owner instanceof ContainerBaseFile) {
			final ContainerBaseFile owner = (ContainerBaseFile)action.owner;
			if (action == owner.loadCallback) {
				if (!(data instanceof File) && !(data instanceof Uri)) {
					return false;
				}
				if (validateOnly) {
					return true;
				}
				File file;
				// A content Uri is resolved to a path through MediaStore's DATA column, falling
				// back to the Uri's own path.
				if (data instanceof Uri) {
					final String[] projection = { MediaStore.Images.Media.DATA };
					String path = null;
					final Cursor cursor = context.getContentResolver().query((Uri)data, projection, null, null, null);
					if (cursor != null) {
						final int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst()) {
							path = cursor.getString(col);
						}
						cursor.close();
					}
					if (path == null) {
						path = ((Uri)data).getPath();
					}
					file = (path != null) ? new File(path) : null;
				} else {
					file = (File)data;
				}
				if (file == null || !file.exists()) {
					return false;
				}
				// A null size keeps the image at full size, re-encoded as a new JPEG named by
				// generateUuid. If compression fails, owner.file stays as it was.
				final File output = new File(AppConfig.filesDir, generateUuid() + ".jpg");
				if (compressImage(file, output, (Double)null)) {
					owner.file = output;
				}
			} else if (action == owner.saveCallback) {
				// Clearing deletes the local file if there is one; otherwise it drops the height
				// reference.
				if (owner.file == null && owner.height == null) {
					return false;
				}
				if (validateOnly) {
					return true;
				}
				if (owner.file != null) {
					try {
						owner.file.delete();
					} catch (final Exception e) {
						e.printStackTrace();
					}
					owner.file = null;
				} else {
					owner.height = null;
				}
			}
		}
		// Actions this handler doesn't match, and completed ones, fall through to true.
		return true;
	}
	// When a files dialog closes, refresh the actions of the current queue item.
	@Override
	public final void onStateChanged(final Observable object, final String property, final Object oldValue, final Object newValue)
	{
		super.onStateChanged(object, property, oldValue, newValue);
		// Runs when the dialog property changes away from a files dialog, whether it was closed or
		// replaced.
		if (object == appModel && property.equals("dialog") && oldValue instanceof DialogFiles) {
			final TrainingSession session = (TrainingSession)appModel.queue.peek();
			if (session != null && session.items != null && session.items.size() > 0) {
				// For the head session with children, onSkip runs first and then its reset action
				// is refreshed.
				if (session.onSkip != null) {
					session.onSkip.execute();
				}
				if (session.onReset != null) {
					session.onReset.refresh();
				}
			}
		}
	}
}
