/*
 * Remembers login credentials in a named SharedPreferences file through the shared
 * SharePerencesUtil. Account/password and phone/session pairs are each kept as a string set of
 * tab-joined entries. The latest account, password and phone are kept as single strings. Each save
 * first drops any earlier entry with the same key, then moves that key to the end of a
 * tab-separated order list, so order lists run from oldest to newest use. init must run before any
 * other method, since spUtil is only set there.
 */
package com.belvonia.gasdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AccountInfo {

	private static AccountInfo instance = null;

	static String NAME = "accountInfo";
	static String KEY = "accountKey";
	static String PHONESKEY = "phonesKey";

	private static String ACCKEY = "LoginFragment_acc";
	private static String PWDKEY = "LoginFragment_pwd";
	private static String PHONEKEY = "LoginFragment_phone";

	private static String ACCOUNTSORDER = "AccountsOrder";
	private static String PHONESORDER = "PhonesOrder";

	SharePerencesUtil spUtil;

	private AccountInfo() {

	}

	public static AccountInfo getInstance() {
		if (instance == null)
			instance = new AccountInfo();

		return instance;
	}

	public void init(Activity act) {
		spUtil = SharePerencesUtil.getInstance();
		spUtil.init(act, NAME);
	}

	/**
	 * Entries have the form "key\tvalue", and any entry whose first field equals acc is dropped.
	 * Entries that do not split into exactly two fields are kept. Matches are collected first,
	 * because removing from the set while iterating it would throw
	 * ConcurrentModificationException.
	 */
	private void removeOldAcc(Set<String> data, String acc) {
		List<String> deleteList = new ArrayList<String>();
		for (String s : data) {
			String[] array = s.split("\t");

			if (array.length == 2) {
				String oldAcc = array[0]; // save as map<String, String> where
											// key:acc, value:pwd
				if (acc.equals(oldAcc)) {
					deleteList.add(s);
				}
			}
		}

		for (String s : deleteList) {
			data.remove(s);
		}
	}

	public void saveAccount(String acc, String pwd) {
		// loadStringSet hands back a fresh copy, so changes here reach storage only when save
		// writes the set back.
		Set<String> data = spUtil.loadStringSet(KEY);

		removeOldAcc(data, acc);

		// A tab inside acc or pwd makes the entry split into more than two fields, so getAccounts
		// and removeOldAcc skip it.
		data.add(acc + "\t" + pwd);

		spUtil.save(KEY, data);

		saveOrder(acc, ACCOUNTSORDER);

		saveLastLoginAcc(acc);
		saveLastLoginPwd(pwd);
	}

	public Map<String, String> getAccounts() {
		Set<String> data = spUtil.loadStringSet(KEY);

		// A HashMap keeps no key order; the ordered view comes from getAccountOrder.
		Map<String, String> map = new HashMap<String, String>();

		for (String s : data) {
			String[] array = s.split("\t");

			if (array.length == 2) {
				map.put(array[0], array[1]);
			}
		}

		return map;
	}

	public void savePhone(String phone, String session) {
		Set<String> data = spUtil.loadStringSet(PHONESKEY);

		removeOldAcc(data, phone);

		data.add(phone + "\t" + session);

		spUtil.save(PHONESKEY, data);

		saveOrder(phone, PHONESORDER);
		saveLastLoginPhone(phone);
	}

	public Map<String, String> getPhones() {
		Set<String> data = spUtil.loadStringSet(PHONESKEY);

		// Phones go into a TreeMap, so an order rebuilt from them in getOrder comes out sorted by
		// phone string.
		Map<String, String> map = new TreeMap<String, String>();

		for (String s : data) {
			String[] array = s.split("\t");

			if (array.length == 2) {
				map.put(array[0], array[1]);
			}
		}

		return map;
	}

	private void saveLastLoginAcc(String acc) {
		spUtil.save(ACCKEY, acc);
	}

	public String loadLastLoginAcc() {
		return spUtil.loadString(ACCKEY);
	}

	private void saveLastLoginPwd(String pwd) {
		spUtil.save(PWDKEY, pwd);
	}

	public String loadLastLoginPwd() {
		return spUtil.loadString(PWDKEY);
	}

	private void saveLastLoginPhone(String phone) {
		spUtil.save(PHONEKEY, phone);
	}

	public String loadLastLoginPhone() {
		return spUtil.loadString(PHONEKEY);
	}

	/**
	 * Moves the key to the end of the list. Stored "a\tb\t" with account "a" becomes [b, a], saved
	 * as "b\ta\t". The trailing tab yields an empty token that getOrder drops.
	 */
	private void saveOrder(String account, String key) {
		List<String> data = getOrder(key);

		data.remove(account);
		data.add(account);

		StringBuffer buf = new StringBuffer();
		for (String string : data) {
			buf.append(string + "\t");
		}

		spUtil.save(key, buf.toString());
	}

	public ArrayList<String> getOrder(String Key) {
		ArrayList<String> list = new ArrayList<String>();
		String data = spUtil.loadString(Key);

		// An empty stored order means none was saved yet, so it is rebuilt from the stored
		// entries' keys. For a key that is neither order key, an empty list is returned.
		if (data.equals("")) {
			Map<String, String> map = null;
			if (Key.equals(ACCOUNTSORDER)) {
				map = getAccounts();
			} else if (Key.equals(PHONESORDER)) {
				map = getPhones();
			}

			if (map != null) {
				for (String string : map.keySet()) {
					list.add(string);
				}
			} else {
				return list;
			}
		} else {
			String[] array = data.split("\t");
			for (String string : array) {
				if (!string.equals("")) {
					list.add(string);
				}
			}
		}

		return list;
	}


	public ArrayList<String> getAccountOrder() {
		return getOrder(ACCOUNTSORDER);
	}

	public ArrayList<String> getPhoneOrder() {
		return getOrder(PHONESORDER);
	}

}
