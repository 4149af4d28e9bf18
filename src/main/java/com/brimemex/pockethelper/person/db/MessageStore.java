/*
 * Wraps an ORMLite DAO for MessageBean rows keyed by a String id, fetched once from the shared
 * DataBaseHelper in the constructor. Its methods page through messages newest first, read all
 * rows, save or delete single rows, and save a whole list inside one manually committed
 * transaction.
 */
package com.brimemex.pockethelper.person.db;

import android.content.Context;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.brimemex.pockethelper.person.bean.MessageBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class MessageStore {
	private Dao<MessageBean, String> mDao;
	private Context mContext;
	public MessageStore(Context context) {
		mContext = context;
		initDao();
	}
	private void initDao() {
		try {
			// If getDao throws, the error is only printed and mDao remains null for every later
			// call.
			mDao = DataBaseHelper.getInstace(mContext).getDao(MessageBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns newest rows first by "time", 10 per page. The offset counts rows, so 20 gives the third
	 * page.
	 */
	public List<MessageBean> getListBylimit(long offset) throws SQLException{
		return mDao.queryBuilder()
				.orderBy("time", false)
				.limit(10L)
				.offset(offset)
		        .query();
	}
	
	public void saveBeanList(List<MessageBean> messageList) throws SQLException{
		AndroidDatabaseConnection conn = new AndroidDatabaseConnection(DataBaseHelper.getInstace(mContext).getWritableDatabase(), true);
		// Autocommit is turned off so the createOrUpdate calls below are grouped and written by
		// the commits at the end; createOrUpdate inserts rows with new ids and updates rows whose
		// ids already exist.
		mDao.setAutoCommit(conn, false);
		Savepoint savepoint = conn.setSavePoint("point");
		for (MessageBean messageBean : messageList) {
			mDao.createOrUpdate(messageBean);
		}
		mDao.commit(conn);
        conn.commit(savepoint);
			
	}
	
	public List<MessageBean> getList() throws SQLException{
		return mDao.queryForAll();
	}
	
	public void saveBea(MessageBean bean) throws SQLException{
		mDao.createOrUpdate(bean);
	}
	
	public void delBean(MessageBean bean) throws SQLException{
		mDao.delete(bean);
	}
	
	public void delectById(String msgId) throws SQLException{
		mDao.deleteById(msgId);
	}
	 
}
