package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrorix.AppDriver;
import com.evrorix.unit.StringUnit;
import com.evrorix.widget.ImageLocalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * J29, the image screens (rotate and crop, the photo viewer, the picture zoom) and the address
 * book, and the glue that
 * stands for the phone's own apps: camera, gallery and crop answer the intents the screens start
 * as Android would (the picture is written where the screen asked, the result is delivered).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

	@Test
	public void viewerZoomAndCropInPlace() throws Exception {
		AppDriver app = new AppDriver();
		installPhoneApps();
		app.login("13800000000", "123456");
		app.tab("我的");
		// the QR code from the settings in the viewer (urlArray); the download host is the stand-in server
		app.click(R.id.top_layout_sure);
		// Java's HTTP stack honours these properties, so the viewer's download reaches the local
		// server whatever host the URL names. They are cleared in finally so that no later request
		// in the JVM is routed there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(AppDriver.server().getHttpPort()));
		try {
			assertTrue(app.click(R.id.layout_qr) instanceof PhotosActivity);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("1/1"));
		assertTrue(showsPicture(app, R.id.photos_item_img));
		// The first back closes the viewer and the second closes the settings page.
		app.click(R.id.top_layout_back);
		app.click(R.id.top_layout_back);

		// a picture sent in the chat with a master opens full size
		// (the master's page is reached only from the masters list, which nothing starts: see MasterListTest)
		int master = AppDriver.server().store().userId("13900000001");
		// The master's page is opened by class with the master's user id, which is the same extra
		// the list passes.
		app.start(new Intent(app.current(), CUMasterDetailActivity.class).putExtra("id", master));
		assertTrue(app.click(R.id.top_layout_sure) instanceof ChatLsitActivity);
		app.click(R.id.chat_take_picture);
		AppDriver.pick("拍照");
		camera(app);
		app.click(R.id.top_layout_sure);
		// The chat's first right-hand image is the picture just sent.
		View img = find(app.view(R.id.chat_listview), ImageView.class, R.id.chat_right_img);
		img.performClick();
		// A tap opens a dialog rather than a screen, and settle returns that dialog.
		assertTrue(app.settle() instanceof ImageLocalDialog);
		assertTrue(showsPicture(app, R.id.imagezoomdialog_image));
		// A tap on the zoomed picture closes the dialog and returns to the chat.
		app.click(R.id.imagezoomdialog_image);
		assertTrue(app.current() instanceof ChatLsitActivity);
	}

	@Test
	public void unreadablePictureAndNoCropApp() throws Exception {
		AppDriver app = new AppDriver();
		installPhoneApps();
		app.login("13800000000", "123456");
		app.tab("我的");
		// The avatar is read first, so the test can show that a failed pick changes nothing.
		String before = UserCenterTest.gravater("13800000000");
		// the gallery hands back a picture that can't be read: the rotate screen says so and closes
		app.click(R.id.head_img);
		AppDriver.pick("从相册选择");
		Intent i = started(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT);
		// No stream is registered for this Uri, so the rotate screen cannot read it.
		answer(app, i, new Intent().setData(Uri.parse("content://media/external/images/media/999")));
		assertEquals("没有找到图片", AppDriver.lastToast());
		assertTrue(app.current() instanceof CUMain);
		assertEquals(before, UserCenterTest.gravater("13800000000"));
		// without a crop app the picture is cropped in place and uploaded
		shadowOf(app.current().getPackageManager()).removeActivity(CROP);
		app.click(R.id.head_img);
		AppDriver.pick("从相册选择");
		gallery(app);
		app.click(R.id.top_layout_sure);
		assertTrue(app.current() instanceof CUMain);
		assertTrue(UserCenterTest.gravater("13800000000").contains("/upload/user/"));
	}

	@Test
	public void upPictureUploadsAPictureAndReturnsTheOrdersPictures() throws Exception {
		// nothing in the app opens this screen: started as its caller would, for order 7
		AppDriver app = new AppDriver();
		installPhoneApps();
		app.login("13800000000", "123456");
		Activity up = app.start(new Intent(app.current(), UpPictureActivity.class).putExtra("mode", 1).putExtra("id", 7));
		app.click(R.id.top_layout_sure);
		assertEquals(up.getString(R.string.no_pictures), AppDriver.lastToast());
		// with no storage a gallery pick is refused
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		app.click(R.id.up_picture_btn);
		AppDriver.pick("从相册选择");
		gallery(app);
		assertEquals(up.getString(R.string.sdcard_error), AppDriver.lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.up_picture_btn);
		AppDriver.pick("拍照");
		camera(app);
		app.click(R.id.top_layout_sure);
		// Item 0 of the grid is the small-image URL of the uploaded picture. It must also be
		// cached.
		String small = (String) ((GridView) app.view(R.id.up_order_gridview)).getAdapter().getItem(0);
		assertTrue(small, small.contains("/upload/product/") && SettingsTest.cached(small));
		app.click(R.id.top_layout_sure);
		assertEquals(1, shadowOf(up).getResultCode());
		// The returned taskimages, reduced to its small URL, must match what the grid shows.
		assertEquals(small, StringUnit.getSmallImgUrl(shadowOf(up).getResultIntent().getStringExtra("taskimages")));
	}

	@Test
	public void addressBookReturnsAPhoneNumber() {
		// nothing in the app opens the address book (see the report): started as its caller would
		org.robolectric.Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		AppDriver app = new AppDriver();
		app.launch(AddressBookActivity.class);
		List<String> t = AppDriver.texts(app.current().getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("选择电话", "王五", "13700000001", "13700000002", "赵六")));
		ListView list = (ListView) app.view(R.id.address_book_list_listview);
		View row = MasterListTest.row(list, "13700000002");
		int pos = list.getPositionForView(row);
		Activity book = app.current();
		// Passes the position and id the way a ListView passes them on a real tap.
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		app.settle();
		assertEquals(1, shadowOf(book).getResultCode());
		assertEquals("13700000002", shadowOf(book).getResultIntent().getStringExtra("phone"));
	}

	/** The phone's contacts: 王五 with two numbers, 赵六 with one, 孙七 with none. */
	public static class ContactsStandIn extends MediaStoreStandIn {
		@Override
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (u.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { 1, "王五", 1 });
				c.addRow(new Object[] { 2, "赵六", 1 });
				c.addRow(new Object[] { 3, "孙七", 0 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// The contact id is read as the text after '=' in the selection, e.g. "contact_id = 1"
			// gives "1". A selection using a "?" argument would give "?" and so no numbers.
			String id = s.substring(s.indexOf('=') + 1).trim();
			for (String n : id.equals("1") ? new String[] { "13700000001", "13700000002" }
					: id.equals("2") ? new String[] { "13700000003" } : new String[0]) {
				c.addRow(new Object[] { n });
			}
			return c;
		}
	}

	/** Whether the image view shows a loaded picture (not the load-failed image). */
	static boolean showsPicture(AppDriver app, int id) {
		android.graphics.drawable.Drawable d = ((ImageView) app.view(id)).getDrawable();
		// A picture that failed to load is drawn from the image_load_failed resource. A downloaded
		// bitmap has no resource id, so it passes this check.
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.image_load_failed;
	}

	/** Clicks a view of the current screen, running the main looper only (for clicks that start the phone's apps). */
	static void tap(AppDriver app, int id) {
		app.view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T find(View v, Class<T> cls) {
		return find(v, cls, View.NO_ID);
	}

	/** The first view of the class (and with the id, unless NO_ID) in the tree. */
	static <T> T find(View v, Class<T> cls, int id) {
		// NO_ID matches any id, so only the class is checked.
		if (cls.isInstance(v) && (id == View.NO_ID || v.getId() == id)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls, id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The intent the current screen started for one of the phone's apps. */
	/** The intent the screen started, whose action is one of the given ones. */
	private static Intent started(String... actions) {
		Application app = RuntimeEnvironment.getApplication();
		// startActivityForResult is recorded in both of Robolectric's queues. The plain queue is
		// drained too, so the same intent is not seen again later as a started screen.
		IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).getNextStartedActivity();
		assertTrue(r.intent.toString(), java.util.Arrays.asList(actions).contains(r.intent.getAction()));
		return r.intent;
	}

	private static void answer(AppDriver app, Intent request, Intent result) {
		// Delivers onActivityResult to the current screen, as the phone's app would on success.
		shadowOf(app.current()).receiveResult(request, Activity.RESULT_OK, result);
		app.settle();
	}

	static byte[] png(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(0x3366cc));
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void write(Uri uri, byte[] bytes) throws Exception {
		// A file Uri is written directly. A content Uri is mapped to the path that
		// MediaStoreStandIn.call stored for it.
		String path = "file".equals(uri.getScheme()) ? uri.getPath() : MediaStoreStandIn.FILES.get(uri);
		java.nio.file.Files.write(new File(path).toPath(), bytes);
	}

	/** The camera: takes a photo into the file the screen named. */
	static void camera(AppDriver app) throws Exception {
		Intent i = started(MediaStore.ACTION_IMAGE_CAPTURE);
		write((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(640, 480));
		// The camera returns no data Intent, so the screen must read the file it named in
		// EXTRA_OUTPUT.
		answer(app, i, null);
	}

	/** The gallery: hands back a content Uri of a picture. */
	static void gallery(AppDriver app) throws Exception {
		Intent i = started(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT);
		// nanoTime gives each pick a new Uri, because a stream registered for a Uri can be read
		// only once.
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(app.current().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(480, 640)));
		answer(app, i, new Intent().setData(uri));
	}

	/**
	 * The phone's media store, as far as a camera intent needs it: for an app targeting SDK 22
	 * Android has the output file scanned and hands the camera the media Uri it gets for it.
	 */
	public static class MediaStoreStandIn extends android.content.ContentProvider {
		static final java.util.Map<Uri, String> FILES = new java.util.HashMap<Uri, String>();

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Uris are numbered from the map's size, e.g. the first call gives .../media/1 and the
			// second .../media/2.
			Uri u = Uri.parse("content://media/external/images/media/" + (FILES.size() + 1));
			// arg is the file path; write() later resolves the Uri back to it.
			FILES.put(u, arg);
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, u);
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Installs the media store and a crop app (so that the crop intent is started rather than cropped in place). */
	static void installPhoneApps() {
		// FILES is static and outlives a test, so it is cleared here, which also restarts the
		// numbering at 1.
		MediaStoreStandIn.FILES.clear();
		org.robolectric.Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ComponentName crop = CROP;
		IntentFilter f = new IntentFilter("com.android.camera.action.CROP");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			f.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, f);
	}

	static final ComponentName CROP = new ComponentName("com.android.gallery3d", "com.android.gallery3d.CropActivity");

	/** The crop app: writes the square it was asked for and returns its Uri. */
	static void crop(AppDriver app) throws Exception {
		Intent i = started("com.android.camera.action.CROP");
		// The crop input must be a file that already exists on disk.
		assertTrue(new File(i.getData().getPath()).isFile());
		Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop intent must carry outputX and outputY. If either falls back to 0, BufferedImage
		// throws.
		write(out, png(i.getIntExtra("outputX", 0), i.getIntExtra("outputY", 0)));
		answer(app, i, new Intent().setData(out));
	}
}
