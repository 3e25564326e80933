package com.evrorix.socket;

import com.evrorix.bean.ChatMessage;

import java.util.ArrayList;

/**
 * Receives parsed chat batches; null means the reader failed.
 */
public interface MessageAcceptListener {
	public void Message(ArrayList<ChatMessage> arrayList);
}
