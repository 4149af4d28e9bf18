/*
 * Caches filter items in a local ORMLite table and reads them back by category. The constructor
 * looks up the DAO once through the shared database helper, and every other method goes through
 * that DAO. Batch saves run inside a transaction with a savepoint and report success as a boolean.
 * Queries throw SQLException to the caller, and clearing deletes every row of one category.
 */
package com.brimemex.pockethelper.zone.store;

import android.content.Context;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimemex.pockethelper.person.db.DataBaseHelper;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class FilterListStore {
	/**
	 * Stays null if the lookup in initDao fails, since that exception is only printed.
	 */
	private Dao<FilterItemBean,Integer> mDao;
	private Context mContext;
	public FilterListStore(Context context){
		mContext = context;
		initDao();
	}
	private void initDao(){
		try {
			mDao = DataBaseHelper.getInstace(mContext).getDao(FilterItemBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量存储数据列表
	 * @param fbeans
	 * @return
	 */
	public boolean savePatchFilterList(List<FilterItemBean> fbeans){
		boolean ret = true;
		// A null or empty list skips the database entirely and still returns true.
		if(fbeans!=null && fbeans.size()>0){
			AndroidDatabaseConnection conn = new AndroidDatabaseConnection(DataBaseHelper.getInstace(mContext).getWritableDatabase(),true);
			Savepoint point = null;
			String pointName = "filterPoint";
			try{
				mDao.setAutoCommit(conn, false);//关闭自动提交
				point = conn.setSavePoint(pointName);//创建回滚保存点
				for(FilterItemBean bean : fbeans){
					// createOrUpdate inserts a new row or overwrites the row with the same id, so
					// saving the same bean twice leaves one row.
					mDao.createOrUpdate(bean);
				}
				mDao.commit(conn);
				conn.commit(point);
			} catch (SQLException e) {
				// Any SQLException returns false after a rollback attempt; a failed rollback is
				// only logged. The savepoint's transaction ends first, then the one that turning
				// auto-commit off began.
				ret = false;
				try {
					conn.rollback(point);//有异常时回滚
					mDao.rollBack(conn);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * 获取筛选列表
	 * @return
	 */
	public List<FilterItemBean> getFilterList(String category) throws SQLException{
		QueryBuilder<FilterItemBean, Integer> builder = mDao.queryBuilder();
		builder.where().eq("category", category);
		List<FilterItemBean> list = mDao.query(builder.prepare());
		return list;
	}
	/**
	 * 获取当前缓冲的数量
	 * @return
	 * @throws SQLException
	 */
	public int getFilterCount() throws SQLException{
		// Counts every row in the table across all categories, and the long count is narrowed to
		// int.
		return (int)mDao.countOf();
	}
	
	
	public boolean clearCacheList(String category){
		boolean flag = false;
		try {
			DeleteBuilder<FilterItemBean, Integer> builder = mDao.deleteBuilder();
			builder.where().eq("category", category);
			// Deletes every row whose category equals the argument; true is returned once the
			// delete runs, even when no row matched.
			mDao.delete(builder.prepare());
			flag = true;
		} catch (SQLException e) {
			flag = false;
		}
		return flag;
	}
}
