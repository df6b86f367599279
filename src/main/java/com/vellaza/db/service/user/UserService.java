/*
 * Stores the signed-in user's profile in two places. One is a UserEntity row written through
 * UserDao and keyed by phone number. The other is the "userInfo" SharedPreferences file, holding
 * ids, names, role, money and a serialized location. saveUser stores the head image, inserts or
 * updates the row, then writes the preferences. getUserLocation reads the location back. The
 * bean's phone becomes the entity's userName and the bean's userName becomes displayName, and
 * getUser and listUser map them back the same way. UserTestAnswerService reads the USER_NAME key
 * written here.
 */
package com.vellaza.db.service.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.db.dao.UserDao;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.bean.user.UserLocationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class UserService {
	private UserDao userDao;
	private Context context;
	private SharedPreferences sp;

	public UserService(Context context) {
		this.context = context;
		userDao = new UserDao(context);
		sp = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public void saveUser(User user) {
		// The context is cast to Activity, so a service built from any other Context throws
		// ClassCastException here; the image is saved at 200 by 200 and its returned path goes
		// into the row.
		ImageLoadUtil imageUtil = new ImageLoadUtil((Activity) context);
		String path = imageUtil.saveHeadImage(user.getPhone(),
				user.getImageUrl(), 200, 200);
		UserEntity us = new UserEntity();
		us.setUserName(user.getPhone());
		us.setDisplayName(user.getUserName());
		us.setImageUrl(user.getImageUrl());
		us.setImagePath(path);
		us.setMood(user.getMood());
		us.setFollowing(user.getFollowCount());
		us.setFollower(user.getFansCount());
		// Insert-or-update keyed by phone number.
		if(userDao.queryUser(user.getPhone()).size() > 0){
			userDao.updateUser(us);
		}else{
			userDao.addUser(us);
		}
		recordUserInfo(user);
	}

	/**
	 * 删除用户
	 * 
	 * @param user
	 */
	public void delete(User user) {
		// Only the phone number is set, because it is the user-name key the DAO deletes by.
		UserEntity us = new UserEntity();
		us.setUserName(user.getPhone());
		userDao.deleteUser(us);
	}

	/**
	 * 根据用户名查询用户信息
	 * 
	 * @param userName
	 * @return
	 */
	public User getUser(String userName) {
		// Returns null when no row matches the name.
		UserEntity us = new UserEntity();
		List<UserEntity> list = userDao.queryUser(userName);
		User user = null;
		if(list.size() > 0){
			us = list.get(0);
			user = new User();
			user.setPhone(us.getUserName());
			user.setUserName(us.getDisplayName());
			user.setImageUrl(us.getImageUrl());
			user.setImagePath(us.getImagePath());
			user.setMood(us.getMood());
			user.setFollowCount(us.getFollowing());
			user.setFansCount(us.getFollower());
		}
		return user;
	}

	/**
	 * 列出所用的用户信息
	 * 
	 * @return
	 */
	public List<User> listUser() {
		// Copies only phone, display name and image URL; image path, mood and follow counts stay
		// unset.
		List<User> users = new ArrayList<User>();
		List<UserEntity> list = userDao.queryAllUser();
		for (UserEntity user : list) {
			User us = new User();
			us.setPhone(user.getUserName());
			us.setUserName(user.getDisplayName());
			us.setImageUrl(user.getImageUrl());
			users.add(us);
		}
		return users;

	}

	/**
	 * Writes login details to preferences; HAS_HISTORY is always set to true.
	 */
	private void recordUserInfo(User user) {
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("USER_ID", user.getUserID());
		editor.putString("USER_NAME", user.getPhone());
		editor.putString("DISPLAY_NAME", user.getUserName());
		editor.putString("IMAGE_URL", user.getImageUrl());
		editor.putString("MONEY", user.getMoney());
		editor.putBoolean("HAS_HISTORY", true);
		editor.putString("ROLE_ID", user.getRoleID());
		editor.putString("ROLE_NAME", user.getRoleName());
		
		UserLocationInfo ulocation = new UserLocationInfo();
		ulocation.setCity(user.getCity());
		ulocation.setCityID(user.getCityID());
		ulocation.setCounty(user.getCounty());
		ulocation.setCountyID(user.getCountyID());
		ulocation.setEclassID(user.getEclassID());
		ulocation.setEclassName(user.getEclassName());
		ulocation.setProvince(user.getProvince());
		ulocation.setProvinceID(user.getProvinceID());
		ulocation.setSchoolID(user.getSchoolID());
		ulocation.setSchoolName(user.getSchoolName());
		
		// The location is stored with Java serialization plus Base64 so it fits a string
		// preference; if serialization throws, LOCATION keeps its old value while the other keys
		// are still committed.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(ulocation);
			String locationBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			editor.putString("LOCATION", locationBase64);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the values are on disk when saveUser returns.
		editor.commit();// 提交
	}
	
	/**
	 * Reverses recordUserInfo's encoding; any decode, read or class failure is printed and returns
	 * null.
	 */
	public UserLocationInfo getUserLocation(){
		try {
			String locationBase64 = sp.getString("LOCATION", "");
			byte[] base64Bytes = Base64.decodeBase64(locationBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			UserLocationInfo ulocation = (UserLocationInfo)ois.readObject();
			return ulocation;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
