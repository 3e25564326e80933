/*
 * Runs a one-to-one chat screen with the contact whose account comes from the launching intent.
 * History is loaded from the local database. Incoming messages arrive through a broadcast receiver
 * filtered by the shared static account. Outgoing text, pictures and contact deletion are sent as
 * framed strings through the application's socket client. Each outgoing action sets type and url
 * and calls loadData; run() then dispatches on type to a send method that reconnects the client if
 * needed, may queue a login frame first, and registers a reply listener. An empty reply counts as
 * success and is posted to the handler, which reads type again to choose the UI follow-up.
 */
package com.evrorix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.adapter.ChatListAdapter;
import com.evrorix.bean.ChatMessage;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.UserInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.socket.ClientSendThread;
import com.evrorix.socket.MessageListener;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.ImageUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天
 */
public class ChatLsitActivity extends BaseActivity {

	/**
	 * These codes serve both as values of type and as handler message codes. A successful send of
	 * any kind posts SENDMSG, and the handler then reads type to tell text, picture and delete
	 * apart.
	 */
	private static final int SENDMSG = 1;
	private static final int DELETE = 2;
	private static final int LOGIN = 3;
	private static final int SENDPIC = 4;
	private EditText contentTxt;
	private Button sureBtn, pictureBtn;
	private TextView titleTxt;
	private ListView listView;
	private String name;
	/**
	 * The receiver compares incoming senders against this value. setView overwrites it from the
	 * intent, and onDestroy puts back "-1".
	 */
	public static String account = "-1";
	private String url, content;
	private int type;
	private int mode;
	private ChatListAdapter chatListAdapter;
	/**
	 * Replaced in setView by the stored history. Send listeners and the receiver append to it
	 * before refreshing the adapter.
	 */
	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();

	/**
	 * Temporary name shared between the camera launch and its result. The edited copy is written
	 * under the same name prefixed with new_.
	 */
	private String fileName;
	private String imgPath;
	/**
	 * pictureFile is the camera output. newFile is the edited copy that sendPicture reads and that
	 * the handler clears after a successful picture send.
	 */
	private File pictureFile, newFile;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message first dismisses the progress dialog, so both errors and successes end
			// the loading state.
			if (loading != null) {
				loading.dismiss();
			}
			switch (msg.what) {

			// Code 0 carries a non-empty server reply, which the send listeners treat as an error
			// text.
			case 0:// 提示框
				showText((String) msg.obj);
				break;

			case SENDMSG:
				// A text send sets type to SENDMSG as well.
				switch (type) {
				case SENDMSG:
					contentTxt.setText(null);
					displayListView(mList);
					break;

				case SENDPIC:
					newFile = null;
					displayListView(mList);
					break;

				case DELETE:
					// Reached only after deleteCotact got an empty reply: the contact is dropped
					// locally, result code 1 is returned to the caller, and the screen closes.
					DBOperation.deleteSingleContact(ChatLsitActivity.this,
							account);
					setResult(1);
					finish();
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ChatMessage msg = (ChatMessage) intent
					.getSerializableExtra("message");
			// Only messages with non-empty content from the open contact are appended. Traffic for
			// other chats is ignored here.
			if (msg != null && !StringUnit.isEmpty(msg.getContent())
					&& msg.getFrom().equals(account)) {
				mList.add(msg);
				displayListView(mList);
			}
		}
	};

	/**
	 * The type extra chooses both the back-button behaviour and which branch run() and the handler
	 * take, so later actions overwrite it with LOGIN, DELETE, SENDPIC or SENDMSG.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_layout);
		setView();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		pictureBtn = (Button) findViewById(R.id.chat_take_picture);
		contentTxt = (EditText) findViewById(R.id.chat_editmessage);
		listView = (ListView) findViewById(R.id.chat_listview);
		sureBtn.setText(R.string.menu);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);
		name = getIntent().getStringExtra("name");
		account = getIntent().getStringExtra("account");
		type = getIntent().getIntExtra("type", 0);
		titleTxt.setText(name);
		chatListAdapter = new ChatListAdapter(this, mScreenWidth);
		// History is read for this contact and the logged-in user, replacing the initial empty
		// list before the adapter is attached.
		mList = DBOperation.getChatMsg(this, account, userInfo.getUserId());
		displayListView(mList);
		listView.setAdapter(chatListAdapter);

		// mode=1 时重新登录
		if (mode == 1) {
			type = LOGIN;
			loadData(R.string.progress_loading);
		}

		// 如果当前账号在历史联系人表中不存在，自动插入
		String acc = DBOperation.getContactName(this, account);
		if (StringUnit.isEmpty(acc)) {
			ContactInsOrDel(account, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.top_layout_back:

			// Type 1 equals SENDMSG, so after a text send in this screen the back button also
			// opens ChatActivity.
			if (type == 1) {// 跳转到咨询信息列表
				Intent intent = new Intent(this, ChatActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		// 弹出提示框
		case R.id.top_layout_sure:
			new MyDialogSelect(ChatLsitActivity.this, name, getResources()
					.getStringArray(R.array.edit_chat),
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							switch (id) {
							case 0:// 删除联系人
								type = DELETE;
								// For user 12 and contact 34 this yields
								// <^>4|TO:|12-0-0|FORMAT:|0|DEVICE|2|BODY:|contactInsdel-delete-34<$>.
								// The local delete waits for the reply in the handler.
								url = "<^>4|TO:|"
										+ userInfo.getUserId()
										+ "-0-0|FORMAT:|0|DEVICE|2|BODY:|contactInsdel-delete-"
										+ account + "<$>";
								loadData(R.string.deleting);
								break;

							case 1:// 删除聊天记录
								// Clears stored history for this pair and both in-memory copies at
								// once, with no server request.
								DBOperation.deleteChatMsg(
										ChatLsitActivity.this, account,
										userInfo.getUserId());
								chatListAdapter.clear();
								mList.clear();
								displayListView(mList);
								showText(R.string.delete_success);
								break;

							default:
								break;
							}

						}
					}).show();
			break;

		// 图片
		case R.id.chat_take_picture:
			upPicture();
			break;

		// 发送
		case R.id.chat_send:
			content = contentTxt.getText().toString();
			if (StringUnit.isEmpty(content)) {
				showText(R.string.send_content_null);
				return;
			}

			type = SENDMSG;
			// With user 12, contact 34 and text hi, this gives
			// <^>0|TO:|12-34-(0)|FORMAT:|0|DEVICE|3|BODY:|hi<$>, with the content inserted as
			// typed.
			url = String.format(
					"<^>%s|TO:|%s-%s-(0)|FORMAT:|%s|DEVICE|3|BODY:|%s<$>", 0,
					userInfo.getUserId(), account, 0, content);
			loadData(R.string.sending);
			break;

		default:
			break;
		}

	}

	@Override
	public void run() {
		// Dispatches on the type set by the last action. The LOGIN branch posts the returned login
		// state number as the handler message code.
		switch (type) {
		case SENDMSG:
			send();
			break;

		case LOGIN:
			UserInfo user = DBOperation.getUserInfo(this);
			DataInfo info = RequestUrl.login(this, user.getUserAccount(),
					user.getPwd(), 1);
			handler.sendEmptyMessage(info.getState());
			break;

		case SENDPIC:
			sendFile();
			break;

		case DELETE:
			delete();
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新聊天列表
	 */
	private void displayListView(ArrayList<ChatMessage> mList) {
		// Hands the whole list to the adapter, then selects the position equal to its size so the
		// view moves to the end after each refresh.
		chatListAdapter.addChatMessageList(mList);
		listView.setSelection(mList.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set true on resume but reset only in onDestroy, so it stays true while the screen is
		// paused or stopped.
		application.ISSEE = true;
	}

	private void send() {
		// If the client is not marked started, it is closed and restarted once. The started flag
		// is updated either way, and the text is sent only if the restart succeeded.
		if (application.isClientStart()) {
			sendMsg();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart)
				sendMsg();
			else
				showText(R.string.net_error_later);
		}
	}

	private void delete() {
		// Same reconnect step as send, with a delete-specific error text.
		if (application.isClientStart()) {
			deleteCotact();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart)
				deleteCotact();
			else
				showText(R.string.net_error_delete);
		}
	}

	@Override
	protected void onDestroy() {
		application.ISSEE = false;
		// Restores the initial value once this screen is gone.
		account = "-1";
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cunionuser.message");
		// The receiver is live only between onStart and onStop, so messages broadcast while the
		// screen is stopped are not added to this list.
		registerReceiver(MsgReceiver, intentFilter);
	}

	/**
	 * 离开聊天，取消Receiver
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(MsgReceiver);
	}

	/**
	 * 发送信息
	 */
	public void sendMsg() {

		// When no socket login has succeeded yet, a login frame with the stored user id, account
		// and MD5 password is queued first. Its listener sets the shared success flag from whether
		// the reply is empty.
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {

						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}

		ClientSendThread out = application.getClient()
				.getClientOutputThread();
		if (out != null) {
			// A second listener is then set for the chat frame itself. An empty reply means
			// delivered, so the message is stored and appended before SENDMSG is posted; otherwise
			// the reply text goes to the handler as code 0.
			out.setMessageListener(new MessageListener() {

				@Override
				public void Message(String msg) {

					if (StringUnit.isEmpty(msg)) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setContent(content);
						chatMessage.setMsgType(0);
						chatMessage.setFrom(account);
						chatMessage.setTo(userInfo.getUserId());
						chatMessage.setFromWhere(0);

						// Stored with format 0 for text. The picture path stores the same row
						// shape with format 1 and the file path as content.
						DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
								account,
								userInfo.getUserId(),"0", 0, 3,
								content, 0);
						mList.add(chatMessage);
						handler.sendEmptyMessage(SENDMSG);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}

				}
			});
			out.setMsg(url, null);
		}
	}

	/**
	 * 添加/删除联系人
	 */
	private void ContactInsOrDel(String userID, boolean isInsert) {
		// Null or empty ids send nothing. A client not yet logged in also sends nothing, since the
		// request is built only when isSucSocketSend is true.
		if(StringUnit.isNullOrEmpty(userID)){
			return;
		}
		if (MyApplication.isSucSocketSend) {
			// For an insert of contact 34 the body is contactInsdel-insert-34, addressed as
			// uid-0-.
			String value = String.format("contactInsdel-%s-%s", isInsert ? "insert" : "delete", userID);
			String msg = "<^>4|TO:|%s-%s-|FORMAT:|0|DEVICE|3|BODY:|%s<$>";
			String url = String.format(msg, MyApplication.uid, 0,value);
			ClientSendThread out = application.getClient().getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {
						// The reply is ignored; this listener only replaces the previous one.
						StringUnit.isEmpty(msg);
					}
				});
				out.setMsg(url, null);
			}
		}

	}

	/**
	 * 删除联系人
	 */
	public void deleteCotact() {
		// 消息登陆
		if (!MyApplication.isSucSocketSend) {
			// Same login step as sendMsg. After it, the delete frame already stored in url is
			// sent.
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {

						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}

		}

		ClientSendThread out = application.getClient()
				.getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {

				@Override
				public void Message(String msg) {

					if (StringUnit.isEmpty(msg)) {
						// With type DELETE, the handler reacts to this by removing the local
						// contact and closing.
						handler.sendEmptyMessage(SENDMSG);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			});

			out.setMsg(url, null);
		}

	}

	/**
	 * 上传图片
	 */
	private void upPicture() {
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_order_pictures), areas,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {

						// 拍照
						case 0:
							// Each capture gets a fresh temp name. If no image path is available,
							// the camera is not launched.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									ChatLsitActivity.this, fileName);
							if (pictureFile != null) {
								ImageUnit.takePicture(ChatLsitActivity.this,
										Uri.fromFile(pictureFile));
							} else {
								showText(R.string.sdcard_error);
							}
							break;

						// 相册
						case 1:
							ImageUnit.selectImg(ChatLsitActivity.this);
							break;

						default:
							break;
						}
					}
				}).show();

	}

	/**
	 * 图片编辑
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent inten = new Intent();
		// Request 1 is the camera and 2 the gallery; both forward to RotaPictureActivity with
		// request 3. Only a successful return from 3 triggers the upload.
		switch (requestCode) {

		// 拍照
		case 1:

			if (resultCode == RESULT_OK) {// 拍照成功
				// The edited output is placed under new_ plus the same temp name as the capture.
				newFile = FileUnit.getImgFilePath(this,
						"new_" + fileName);
				inten.setClass(ChatLsitActivity.this,
						RotaPictureActivity.class);
				inten.putExtra("path", pictureFile.getPath());
				inten.putExtra("newPath", newFile.getPath());
				inten.putExtra("type", 2);
				startActivityForResult(inten, 3);
			}
			break;

		// 相册
		case 2:

			// Only data is checked here, not resultCode. The path comes from the non-standard URI
			// helper first and falls back to getAbsoluteImagePath when that is empty.
			if (null != data) {// 表示相册选择图片
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}

				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this,
						"new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error);
					return;
				}

				inten.setClass(ChatLsitActivity.this,
						RotaPictureActivity.class);
				inten.putExtra("path", imgPath);
				inten.putExtra("newPath", newFile.getPath());
				inten.putExtra("type", 2);
				startActivityForResult(inten, 3);
			}
			break;

		// 图片编辑返回
		case 3:

			if (resultCode == RESULT_OK) {
				// The edited picture in newFile is sent through run, sendFile and sendPicture.
				type = SENDPIC;
				loadData(R.string.sending);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送图片
	 */
	private void sendFile() {
		// Same reconnect step as send, used for pictures.
		if (application.isClientStart()) {
			sendPicture();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart)
				sendPicture();
			else
				showText(R.string.net_error_later);
		}
	}

	/**
	 * 发送图片
	 */
	private void sendPicture() {
		// 消息登陆
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {

						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}

		// Checked after the login step, so a login frame may still be sent when there is no
		// picture.
		if (newFile == null) {
			showText(R.string.select_picture);
			return;
		}

		// The file bytes go to setMsg separately, and the header carries only their count. For
		// example, a 2048-byte file gives BODY:|2048-_- together with TO:|12-34-(0) and FORMAT:|1.
		byte[] bFile = FileUnit.SetFileToByte(newFile);
		int fileSize = bFile.length;
		url = "<^>0|TO:|" + userInfo.getUserId()
				+ "-" + account + "-(0)|FORMAT:|1|DEVICE|3|BODY:|"
				+ fileSize + "-_-";

		ClientSendThread out = application.getClient().getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {

				@Override
				public void Message(String msg) {

					// On success, the stored and displayed content is the local path of the edited
					// file. The handler then clears newFile because type is SENDPIC.
					if (StringUnit.isEmpty(msg)) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setContent(newFile.getPath());
						chatMessage.setMsgType(0);
						chatMessage.setFrom(account);
						chatMessage.setTo(userInfo.getUserId());
						chatMessage.setFromWhere(0);
						chatMessage.setFormat(1);

						DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
								account, userInfo.getUserId(),"0",
								1, 3, newFile.getPath(), 0);
						mList.add(chatMessage);
						handler.sendEmptyMessage(SENDMSG);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}

				}
			});
			out.setMsg(url, bFile);
		}
	}
}
