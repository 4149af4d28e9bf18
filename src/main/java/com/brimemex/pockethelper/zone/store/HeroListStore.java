/*
 * Caches hero items in a local ORMLite table and serves them in pages of 400 rows. The constructor
 * fetches the DAO once from the shared database helper. The batch save wraps createOrUpdate calls
 * in a transaction with a savepoint. The three paged queries share the same limit and offset
 * arithmetic and differ only in their WHERE clause. Queries throw SQLException, while save and
 * clear report failure as false.
 */
package com.brimemex.pockethelper.zone.store;

import android.content.Context;
import android.util.Log;

import com.androidplus.util.StringUtil;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimemex.pockethelper.person.db.DataBaseHelper;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class HeroListStore {
	private Dao<HeroItemBean,Integer> mDao;
	private Context mContext;
	public HeroListStore(Context context){
		mContext = context;
		initDao();
	}
	private void initDao(){
		try {
			mDao = DataBaseHelper.getInstace(mContext).getDao(HeroItemBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量存储数据列表
	 * @param hbeans
	 * @return
	 */
	public boolean savePatchHeroList(List<HeroItemBean> hbeans){
		boolean ret = true;
		// Null or empty input returns true without opening a connection.
		if(hbeans!=null && hbeans.size()>0){
			AndroidDatabaseConnection conn = new AndroidDatabaseConnection(DataBaseHelper.getInstace(mContext).getWritableDatabase(),true);
			Savepoint point = null;
			String pointName = "heroPoint";
			try{
				mDao.setAutoCommit(conn, false);//关闭自动提交
				point = conn.setSavePoint(pointName);//创建回滚保存点
				for(HeroItemBean bean : hbeans){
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
	 * 获取英雄列表，按页数
	 * 
	 * @param page [400*(page-1),400*page]
	 * @return
	 */
	public List<HeroItemBean> getHeroListByPage(int page) throws SQLException{
		QueryBuilder<HeroItemBean, Integer> builder = mDao.queryBuilder();		
		final int PAGECOUNT = 400;//每页条目	
		builder.limit((long) PAGECOUNT);
		
		// Pages start at 1: page 1 gives offset 0, and page 3 gives 400*2 = 800, so rows 800 to
		// 1199 come back. The cast makes the multiplication run in long, so large page numbers do
		// not overflow int.
		long offset = (long) PAGECOUNT*(page-1);//从第几条开始 
		builder.offset(offset);
		List<HeroItemBean> list = mDao.query(builder.prepare());
		return list;
	}
	
	
	/**
	 * 获取英雄列表，根据筛选条件
	 * 
	 * @param category 职业
	 * @param filters 标签列表
	 * @param page [400*(page-1),400*page]
	 * @return
	 */
	public List<HeroItemBean> getHeroListByFilter(String category, String keyword , List<String> filters, int page) throws SQLException{
		List<HeroItemBean> list = new ArrayList<HeroItemBean>();		
		QueryBuilder<HeroItemBean, Integer> builder = mDao.queryBuilder();		
		final int PAGECOUNT = 400;//每页条目	
		builder.limit((long) PAGECOUNT);
		// The category must match exactly. The following LIKE '%' matches any non-null filters
		// value, so rows with a null filters column are excluded; it also gives every later and()
		// a preceding clause to join.
		Where<HeroItemBean, Integer> where = builder.where();
		where.eq("category", category);
		where.and();
		where.like("filters", "%");
		if(filters!=null && filters.size()>0){
			// Each tag adds its own LIKE, so a row must contain every tag somewhere in its filters
			// text. Because these are substring matches, a tag also matches any longer tag that
			// contains it.
			for(String filter : filters){
				where.and();
				Log.d("HeroFilter", "filter=" + filter);
				where.like("filters", "%"+filter+"%");
			}
		}
		// A null or empty keyword adds no name condition; otherwise hero_name must contain the
		// keyword.
		if(!StringUtil.isNullOrEmpty(keyword)){
			Log.d("HeroFilter", "keyword=" + keyword);
			where.and();
			where.like("hero_name", "%"+keyword+"%");
		}
		long offset = (long) PAGECOUNT*(page-1);//从第几条开始 
		builder.offset(offset);
		
		list = mDao.query(builder.prepare());
		return list;
	}
	
	/**
	 * 获取英雄列表，按名字
	 * 
	 * @param page [400*(page-1),400*page]
	 * @return
	 */
	public List<HeroItemBean> getHeroListByName(String name,int page) throws SQLException{
		QueryBuilder<HeroItemBean, Integer> builder = mDao.queryBuilder();		
		final int PAGECOUNT = 400;//每页条目	
		builder.limit((long) PAGECOUNT);
		// Exact match on hero_name, not a substring search as in getHeroListByFilter.
		builder.where().eq("hero_name", name);
		
		long offset = (long) PAGECOUNT*(page-1);//从第几条开始 
		builder.offset(offset);
		List<HeroItemBean> list = mDao.query(builder.prepare());
		return list;
	}
	
	
	/**
	 * 返回当前存储的列表中的英雄数量
	 * @return
	 * @throws SQLException
	 */
	public int getHeroCount() throws SQLException{
		// Counts all stored heroes regardless of category, and the long result is narrowed to int.
		return (int)mDao.countOf();
	}
	
	public boolean clearCacheList(String category){
		boolean flag = false;
		try {
			DeleteBuilder<HeroItemBean, Integer> builder = mDao.deleteBuilder();
			// Removes only the given category's rows; true means the delete ran, even if nothing
			// matched.
			builder.where().eq("category", category);
			mDao.delete(builder.prepare());
			flag = true;
		} catch (SQLException e) {
			flag = false;
		}
		return flag;
	}
}
