package com.k10.mail.controller;

import com.k10.mail.message.Message;

/**
 * Told about each message a folder has fetched.
 */
public interface MessageRetrievalListener {

	/**
	 * @param number position of the message in the fetched list, from 0
	 * @param ofTotal size of the fetched list
	 */
	void messageFinished(Message message, int number, int ofTotal);
}
