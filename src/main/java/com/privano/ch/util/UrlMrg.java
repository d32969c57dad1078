/*
 * Holds the server base address and the endpoint URLs built from it, all as static strings that
 * other code reads directly. HOST starts as LINE_HOST, and each endpoint field is computed once at
 * class load by appending a path to HOST. Assigning HOST alone does not touch those fields, so
 * initUrl must run after every change for requests to reach the new host. checkHostAddr compares
 * the host saved through ParamsConfig with LINE_HOST and, when they differ, switches to the saved
 * host and offers a chooser. showChangeAddrDialog lets the user pick one of four hosts, saves it,
 * calls PrivanoHttp.clearAllCache and rebuilds the URLs.
 */
package com.privano.ch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.privano.ch.http.PrivanoHttp;

public class UrlMrg {

	/**
	 * Default base address: HOST starts from it, checkHostAddr treats it as the expected value,
	 * and the first chooser item restores it.
	 */
	private static final String LINE_HOST = "http://api.zkjk.example/mobile/";
	//线上
	public static final String NEW_LINE_HOST = "http://203.0.113.10/wjkinterface/mobile";
	
	private static final String HEJIAN_HOST = "http://192.168.9.74:8080/zkjkinterface/mobile";
	private static final String ZHOU_HOST = "http://192.168.9.76:8080/wjkinterface/mobile";
	private static final String TEST_HOST = "http://203.0.113.20:8999/wjkinterface/mobile";
	private static final String WU_HOST = "http://192.168.9.100:8089/mobile";
	private static final String YU_HOST = "http://192.168.9.84:8080/mobile";
	private static final String LINE_HOST2 = "http ://203.0.113.10/wjkinterface/mobile";
	private static final String NETWORK_TEST = "http://203.0.113.20:8890/zkjkinterface/mobile";
	
	/**
	 * Mutable base address that every endpoint field below is prefixed with; after assigning it,
	 * call initUrl so the fields pick up the new value.
	 */
	public static String HOST = LINE_HOST;
	public static final String IAMGE_CODE = "198";
	/**
	 * Absolute address not built from HOST, so neither showChangeAddrDialog nor initUrl changes
	 * it.
	 */
	public static final String IMAGE_UPLOADER = "http://img.uploader.example:8080/fileuploader/uploader.do";
	
	/**
	 * Static initializers run in declaration order, so these fields see HOST already set to
	 * LINE_HOST; if HOST were declared below them, they would be built from "null" instead.
	 */
	public static String BOOK_LIST = HOST + "/info/loadKnowledgeGroup";
	public static String GUEST_REG = HOST + "/user/guestReg";
	/**
	 * 测试数据初始化接口
	 */
	public static String TEST_DATA_INIT = HOST + "/guide/demoInit";
	/**
	 * 服务库第一次进入接口
	 */
	public static String GET_PACKAGE_FIRST = HOST + "/packageInfo/getUserPackage";
	/**
	 * 服务库第二次进入接口
	 */
	public static String GET_PACKAGE_INFO = HOST + "/packageInfo/getPackageServer";
	/**
	 * 服务库送服务次数减1
	 */
	public static String SET_PACKAGE_MINUS = HOST + "/packageInfo/setPackageServer";
	/**
	 * 登录接口
	 */
	public static String LOGIN = HOST + "/member/login";
	/**
	 * 验证短信
	 */
	public static String CHECK_SMS = HOST + "/member/checkMobileSmsCode";
	/**
	 * initUrl rebuilds this as HOST + "/user/sendMsg", so its path depends on whether initUrl has
	 * run.
	 */
	public static String SEND_SMS = HOST + "/member/sendMobileRegCheck";
	/**
	 * 注册接口
	 */
	public static String REGIST = HOST + "/member/mobileUserReg";
	/**
	 * 忘记密码找回接口
	 */
	public static String RESET_PWD = HOST + "/member/mobileFindPwd";
	/**
	 * 添加或更新用户接口
	 */
	public static String ADD_MEMBER = HOST + "/member/addMember";
	/**
	 * No doc line here; initUrl rebuilds this with the same "/member/modifyMember" path, so only
	 * the host part changes.
	 */
	public static String MODIFY_MEMBER = HOST + "/member/modifyMember";
	/**
	 * 用户列表接口
	 */
	public static String GET_MEMBER_LIST = HOST + "/member/listMember";
	/**
	 * 通过用户ID获取用户信息
	 */
	public static String GET_MEMBER_INFO = HOST + "/member/viewMember";
	/**
	 * 用户注册信息接口
	 */
	public static String REG_INFO = HOST + "/user/regInfo";
	/**
	 * 删除用户接口
	 */
	public static String DEL_MEMBER = HOST + "/member/deleteMember";
	/**
	 * 新订购服务接口
	 */
	public static String SERVER_APPLY_LIST = HOST + "/server/loadFeePackageList";
	/**
	 * 申请服务接口
	 */
	public static String SERVER_APPLY = HOST + "/server/buyServer";
	/**
	 * 已订购服务列表
	 */
	public static String SERVER_LIST = HOST + "/server/loadMemberPackageList";
	/**
	 * 已订购服务列表详情
	 */
	public static String SERVER_DETAIL = HOST + "/server/memberPackageDetail";
	/**
	 * 服务名称列表
	 */
	public static String SERVER_LIST_BY_SERVER = HOST + "/server/loadHasServer";
	/**
	 * 提交问题
	 */
	public static String ASK_SUBMIT_CONTENT = HOST + "/server/addQuestion"; 
	/**
	 * 提交图片
	 */
	public static String SUBMIT_IMG = HOST + "/uploadFile/updateLoadImg";
	/**
	 * 提交图片
	 */
	public static String SUBMIT_IMG_NEW = HOST + "/uploadFile/updateLoadImgNew";
	
	/**
	 * 问答列表
	 */
	public static String ASK_LIST = HOST + "/server/memberQuesList";
	/**
	 * 问答详情
	 */
	public static String ASK_DETAIL = HOST + "/server/loadQuestionInfo";
	/**
	 * 获取专家列表
	 */
	public static String ASK_DOC_LIST = HOST + "/server/expertList";
	/**
	 * 追加问题
	 */
	public static String ASK_ADD_CONTENT = HOST + "/server/addContinueQuestion";
	/**
	 * 家庭成员信息动态变更接口
	 */
	public static String MEMBER_CHANGE = HOST + "/member/changeMember";
	/**
	 * 健康参数录入
	 */
	public static String TENDENCY_INPUT = HOST + "/member/memberParamLogSet";
	/**
	 * 取数据接口
	 */
	public static String TENDENCY_POINT_LIST = HOST + "/member/getGraphsForParameters";
	/**
	 * 预警接口
	 */
	public static String REMIND_LIST = HOST + "/estimate/memberTask";
	/**
	 * 获取任务限提醒设置
	 */
	public static String TASK_CHECK_LOAD = HOST + "/job/loadDefualtRemindCfg";
	/**
	 * 任务限提醒设置
	 */
	public static String TASK_CHECK_MODIFY = HOST + "/job/updateSelfMonitoring";
	/**
	 * 修改密码
	 */
	public static String MODIFY_PWD = HOST + "/member/mobileUpdatePwd";
	/**
	 * 建议接口
	 */
	public static String SUGGEST = HOST + "/info/addSuggest";
	/**
	 * 问答列表
	 * 
	 */
	public static String ASSESS_QUESTION_LIST = HOST + "/assessment/getQuestion";
	/**
	 *提交评估问答
	 */
	public static String ASSESS_QUESTION_SUBMIT = HOST + "/assessment/subAssessment";
	
	/**
	 *提交试算问答并获取试算分数
	 */
	public static String ASSESS_QUESTION_CHECK_SUBMIT = HOST + "/estimate/calculateSAcasesScore";
	/**
	 *判断成员是否能评估接口
	 */
	public static String ASSESS_CHECK = HOST + "/estimate/checkAssessment";
	/**
	 *申请医生评估接口
	 */
	public static String ASSESS_APPLY_DOC = HOST + "/estimate/doctorAssessment";
	/**
	 * 判断是否能添加用户
	 */
	public static String MEMBER_CHECK_ADD_MEMBER_MAX = HOST + "/member/checkAddMemberMax";
	/**
	 * 获取评估列表
	 */
	public static String ASSESS_LIST = HOST + "/assessment/getAssessmentList";
	/**
	 * 获取试算报告
	 */
	public static String ASSESS_REPORT = HOST + "/estimate/assessmentReport";
	
	/**
	 * 绑定push
	 */
	public static String BIND_PUSH = HOST + "/userCenter/setPushKey";
	
	//更多模块start
	/**
	 * 提醒设置
	 */
	public static String MORE_MODIFY_REMIND_SET = HOST + "/info/setRemind";
	/**
	 * Reads the remind settings that MORE_MODIFY_REMIND_SET writes; both are rebuilt in initUrl
	 * with unchanged paths.
	 */
	public static String MORE_LOAD_REMIND_SET = HOST + "/info/loadRemindSet";
	/**
	 * 检测版本更新
	 */
	public static String MORE_UPDATE_APP = HOST + "/info/checkVersion";
	/**
	 * 检测版本更新
	 */
	public static String MORE_UPDATE_APP1 = HOST + "/info/checkVersionQy";
	/**
	 * 隐私页面接口
	 */
	public static String MORE_TEXT_INFO = HOST + "/info/textInfo";
	/**
	 * 服务器声明页面
	 */
	public static String MORE_WEB_SERVER = HOST + "/statement.html";
	//更多模块end
	
	//任务中心模块start
	/**
	 * 任务中心接口
	 */
	public static String TASK_CENTER = HOST + "/job/jobList";
	/**
	 * 申请任务
	 */
	public static String TASK_APPLY = HOST + "/job/getJob";
	/**
	 * 任务详情
	 */
	public static String TASK_INTRODUCE = HOST + "/job/jobDetail";
	/**
	 * 我的任务
	 */
	public static String TASK_MINE = HOST + "/job/memberJobList";
	/**
	 * 任务详情
	 */
	public static String TASK_DETAIL = HOST + "/job/memberJobInfo";
	/**
	 * 推荐任务
	 */
	public static String RECOMMOND_TASK_LIST = HOST + "/job/taskSuggest";
	/**
	 * 完成任务
	 */
	public static String TASK_COMPLETE = HOST + "/job/finishJob";
	/**
	 * 任务的提醒设置
	 */
	public static String TASK_MODIFY = HOST + "/job/setMemberJobRemind";
	/**
	 * 任务删除
	 */
	public static String TASK_REMOVE = HOST + "/job/canncelJob";
	/**
	 * initUrl rebuilds this with the same "/job/currentDayJob" path.
	 */
	public static String INDEX = HOST + "/job/currentDayJob";
	//任务中心模块end
	
	/**
	 * 获取程序配置参数接口
	 */
	public static String APP_CONFIG = HOST + "/info/loadAppCfg";
	
	//血糖相关start
	public static String BLOOD_SUGAR = HOST + "/tool/loadGiFoods";
	//血糖相关end
	
	//热量计算相关
	/**
	 * 热量列表接口
	 */
	public static String HEAT = HOST + "/tool/loadEnFoods";
	/**
	 * 热量详情接口
	 */
	public static String HEAT_DETAIL = HOST + "/tool/loadFoodEnergy";
	//热量计算相关end
	
	//新闻相关start
	/**
	 * 新闻菜单列表
	 */
	public static String NEWS_MENU = HOST + "/info/loadNewsTypeList";
	/**
	 * 新闻列表接口
	 */
	public static String NEWS = HOST + "/info/getNewsList";
	/**
	 * 新闻详情接口
	 */
	public static String NEWS_DETAIL = HOST + "/info/getNewsCon";
	/**
	 * 新闻，知识收藏
	 */
	public static String NEWS_FAV = HOST + "/info/collectNews";
	/**
	 * 获取收藏新闻列表
	 */
	public static String FAV_NEWS_LIST = HOST + "/info/getCollectNewsList";
	/**
	 * 删除收藏新闻
	 */
	public static String FAV_NEWS_REMOVE = HOST + "/info/delCollectNews";
	//新闻相关end
	public static String FAV_REMOVE_DOCTOR = HOST + "/yygh/removeCollectDoctor";
	
	//预约相关接口start
	/**
	 * 获取预约城市列表
	 */
	public static String ORDER_CITY = HOST + "/yygh/loadAreaCity";
	/**
	 * 获取城市的医院列表
	 */
	public static String ORDER_HOSPITAL_LIST = HOST + "/yygh/getAreaHospList";
	/**
	 * 城市医院详情
	 */
	public static String ORDER_HOSPITAL_DETAIL = HOST + "/yygh/getAreaHospInfo";
	/**
	 * 医院科室列表
	 */
	public static String ORDER_SPEC_LIST = HOST + "/yygh/getAreaSpecList";
	/**
	 * 医院科室详情
	 */
	public static String ORDER_SPEC_DETAIL = HOST + "/yygh/getAreaSpecInfo";
	/**
	 * 医生列表接口
	 */
	public static String ORDER_DOCTAL_LIST = HOST + "/yygh/getAreaDocList";
	/**
	 * 医生详情接口
	 */
	public static String ORDER_DOCTAL_DETAIL = HOST + "/yygh/getAreaDocInfo";
	/**
	 * 通过日期获取医生排班信息
	 */
	public static String ORDER_SOURCE = HOST + "/yygh/getDocSource";
	/**
	 * 获取是否能收藏此医生
	 */
	public static String ORDER_DOCTAL_STORE = HOST + "/yygh/addRegDoc";
	/**
	 * 获取收藏的医生列表
	 */
	public static String FAV_DOCTAL_STORE = HOST + "/yygh/collectDoctorList";
	/**
	 * 获取预约用户列表接口
	 */
	public static String ORDER_USER_LIST = HOST + "/yygh/getUsersInfoByComveeui";
	/**
	 * 预约接口
	 */
	public static String ORDER = HOST + "/yygh/bookReg";
	/**
	 * 我的预约列表
	 */
	public static String ORDER_MY_LIST = HOST + "/yygh/getOrderList";
	/**
	 * 取消预约
	 */
	public static String ORDER_MY_LIST_REMOVE = HOST + "/yygh/cancelBook";
	//预约相关接口end
	
	//优医问答相关接口start
	public static String ADV_LIST = HOST + "/yewd/questions";
	/**
	 * These question-and-answer fields all use the "/yewd/" prefix, and initUrl rebuilds each one
	 * with its path unchanged.
	 */
	public static String ADV_LIST_DETAIL = HOST + "/yewd/quesInfo";
	public static String ADV_LIST_REPLY = HOST + "/yewd/answer";
	public static String ADV_LIST_ANS_DOC = HOST + "/yewd/addContinueQuestion";
	/**
	 * Shares the "/yewd/" prefix with the ADV_ fields despite its ASK_ name, so it is rebuilt
	 * alongside them in initUrl.
	 */
	public static String ASK_ANSWER_ACCEPT = HOST + "/yewd/answerAccept";
	public static String ADV_ASK = HOST + "/yewd/getAboutInfo";
	public static String ADV_ASK_SUBMIT = HOST + "/yewd/ask";
	/**
	 * 我得提问
	 */
	public static String ADV_MY_ASK = HOST + "/yewd/myAsk";
	//优医问答相关接口end
	
	//医生咨询相关接口start
	public static String DOC_LIST = HOST + "/doctor/loadAdvisoryList";
	/**
	 * initUrl rebuilds this with the same "/doctor/loadAdvisoryConsult" path.
	 */
	public static String DOC_LIST_DETAIL = HOST + "/doctor/loadAdvisoryConsult";
	//医生咨询相关接口end
	
	/**
	 * 个人中心图片上传接口
	 */
	public static String UPLOAD_TEMP_IMG = HOST + "/uploadFile/updateLoadImg";
	
	
	/**
	 * 获取remind接口
	 */
	public static String REMIND_GET = HOST + "/info/getRemind";
	/**
	 * Holds the same path as MORE_MODIFY_REMIND_SET, so both fields point at one endpoint.
	 */
	public static String REMIND_SAVE = HOST + "/info/setRemind";
	
	/**
	 * 获取乐园
	 */
	public static String PERSON_CNETER = HOST + "/userCenter/getMyLeyuan";
	/**
	 * 首页
	 */
	public static String HOME = HOST + "/info/loadHpageInfo";
	/**
	 * 编辑个人信息
	 */
	public static String SAVE_PERSON_DATA = HOST + "/userCenter/userSaveEdit";
	/**
	 * 修改头像
	 */
	public static String MODIFY_HEAD = HOST + "/userCenter/updateLoadImg";
	
	/**
	 * 获取是否有试算问答
	 */
	public static String ASSESS_NUM = HOST + "/assessment/isAssessment";
	
	/**
	 * 获取html
	 */
	public static String HTML_URL = HOST + "/member/getHtmlUrl";
	/**
	 * 健康档案
	 */
	public static String HEALTH_RECORD = HOST + "/userCenter/healthArchives";
	
	/**
	 * 检测手机是否绑定过
	 */
	public static String BIND_MOBILE = HOST + "/userCenter/checkBindingMobile";
	/**
	 * 绑定手机接口
	 */
	public static String BIND_MOBILE2 = HOST + "/userCenter/bindingMobile";
	//血糖新接口start
	/**
	 * 获取最近的暂存的数据接口
	 */
	public static String BT_LAST_TIME = HOST + "/record/searchRecord";
	/**
	 * 数据添加接口
	 */
	public static String BT_ADD_DATA = HOST + "/record/subHealthRecord";
	/**
	 * 数据历史接口
	 */
	public static String BT_HISTORY = HOST + "/record/getGraphsForParameters";
	//血糖新接口end
	
	//全新软件第一次运行接口start
	public static String FIRST_RUNN = HOST + "/userCenter/firstUsing";
	//全新软件第一次运行接口end
	
	//计步器相关start
	
	public static String WALK_MY_MATCH = HOST + "/pedometer/getParList";
	/**
	 * The pedometer fields keep their paths in initUrl, so switching hosts changes only their
	 * prefix.
	 */
	public static String WALK_MATCH = HOST + "/pedometer/getMatchList";
	public static String WALK_MATCH_LIST = HOST + "/pedometer/loadEventCon";
	public static String WALK_MATCH_LIST_DETAIL = HOST + "/pedometer/loadGroupCon";
	public static String WALK_MATCH_HISTORY = HOST + "/pedometer/getHistoryDayInfo";
	public static String WALK_MATCH_ADD_DATA = HOST + "/pedometer/subPedometerInfo";
	public static String WALK_SHARE_DIALOG = HOST + "/pedometer/loalShareInfo";
	/**
	 * Last field built from HOST at class load; initUrl rebuilds it as its final assignment.
	 */
	public static String WALK_DEVICE = HOST + "/pedometer/storage";
	//计步器相关end
	
	
	public static boolean checkHostAddr(final Activity act){
		// Stays true when no saved host exists or the saved host equals LINE_HOST; false tells the
		// caller that a different host is now in effect.
		boolean netOk = true;
		// Reads the host previously persisted by showChangeAddrDialog through
		// ParamsConfig.setHostAddr.
		String url = ParamsConfig.getHostAdrr(act);
		// An empty saved value means no choice was ever made, so the defaults stay. Example: after
		// choosing the first item, LINE_HOST is saved, this test fails, and the method returns
		// true with no dialog.
		if (!TextUtils.isEmpty(url) && !url.equals(LINE_HOST)) {
			netOk = false;
			//非正式线上地址
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("提醒");
			builder.setMessage("当前并不是正式线上地址，是否切换地址？");
			builder.setNegativeButton("否", null);
			// Choosing "yes" opens the four-item chooser; "no" has a null listener and only closes
			// the dialog.
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UrlMrg.showChangeAddrDialog(act);
				}
			});
			// show() does not wait for an answer, so the lines below run at once, before the user
			// picks either button.
			builder.create().show();
			// Applies the saved host whether or not the user later asks to switch, so a saved
			// non-default choice survives restarts.
			UrlMrg.HOST = url;
			// Required after setting HOST; without it the endpoint fields would still point at the
			// host chosen at class load.
			initUrl();
			
		}
		// Returns false only on the non-default path, and by then HOST and the endpoint fields
		// already use the saved address.
		return netOk;
	}

	/**
	 * Shows a list of four hosts and, on selection, makes the chosen one current for now and for
	 * later launches.
	 */
	public static void showChangeAddrDialog(final Activity act) {
		// Item order fixes the switch indices: 0 restores LINE_HOST, 1 selects TEST_HOST, and 2
		// and 3 select the two other hosts named in the switch.
		final String[] items = {"正式", "测试", "接口人员(甲)", "接口人员(乙)"};

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("切换地址");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index, which is 0 to 3 for these four items.
				switch (which) {
				case 0:
					//正式
					UrlMrg.HOST = LINE_HOST;
					Toast.makeText(act, "已经切换正式地址", Toast.LENGTH_LONG).show();
					break;
				case 1:
					//测试
					UrlMrg.HOST = TEST_HOST;
					Toast.makeText(act, "已经切换测试地址(218)", Toast.LENGTH_LONG).show();
					break;
				case 2:
					//接口人员1
					UrlMrg.HOST = WU_HOST;
					Toast.makeText(act, "已经切换接口人员(甲)地址", Toast.LENGTH_LONG).show();
					break;
				case 3:
					//接口人员2
					UrlMrg.HOST = YU_HOST;
					Toast.makeText(act, "已经切换接口人员(乙)地址", Toast.LENGTH_LONG).show();
					break;

				// Leaves HOST unchanged; the steps after the switch still run, so the current host
				// is saved again and the URLs are rebuilt.
				default:
					break;
				}
				// The order is save, then PrivanoHttp.clearAllCache, then rebuild, so
				// checkHostAddr finds this host on the next launch and the fields match HOST
				// before the listener returns.
				ParamsConfig.setHostAddr(act, UrlMrg.HOST);
				PrivanoHttp.clearAllCache(act);
				UrlMrg.initUrl();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Reassigns the endpoint fields from the current HOST. Some paths here differ from the field
	 * initializers, so the first call changes paths as well as the host. Example: with HOST =
	 * TEST_HOST, LOGIN becomes TEST_HOST + "/user/login", not "/member/login".
	 */
	public static void initUrl(){
		// Order of assignments inside this method does not matter; each line reads only HOST and
		// writes one field.
		BT_ADD_DATA = HOST + "/record/subHealthRecord";
		BT_LAST_TIME = HOST + "/record/searchRecord";
		BT_HISTORY = HOST + "/record/getGraphsForParameters";
		BIND_MOBILE2 = HOST + "/userCenter/bindingMobile";
		BIND_MOBILE = HOST + "/userCenter/checkBindingMobile";
		HEALTH_RECORD = HOST + "/userCenter/healthArchives";
		// The booking and doctor-collection fields keep the same "/yygh/" paths as their
		// initializers.
		ORDER_MY_LIST = HOST + "/yygh/getOrderList";
		ORDER_MY_LIST_REMOVE = HOST + "/yygh/cancelBook";
		FAV_NEWS_REMOVE = HOST + "/info/delCollectNews";
		FAV_REMOVE_DOCTOR = HOST + "/yygh/removeCollectDoctor";
		ASSESS_NUM = HOST + "/assessment/isAssessment";
		FAV_NEWS_LIST = HOST + "/info/getCollectNewsList";
		FAV_DOCTAL_STORE = HOST + "/yygh/collectDoctorList";
		MODIFY_HEAD = HOST + "/userCenter/updateLoadImg";
		SAVE_PERSON_DATA = HOST + "/userCenter/userSaveEdit";
		HOME = HOST + "/info/loadHpageInfo";
		PERSON_CNETER = HOST + "/userCenter/getMyLeyuan";
		DOC_LIST = HOST + "/doctor/loadAdvisoryList";
		DOC_LIST_DETAIL = HOST + "/doctor/loadAdvisoryConsult";
		ASK_ANSWER_ACCEPT = HOST + "/yewd/answerAccept";
		ADV_LIST_ANS_DOC = HOST + "/yewd/addContinueQuestion";
		ADV_ASK_SUBMIT = HOST + "/yewd/ask";
		ADV_ASK = HOST + "/yewd/getAboutInfo";
		ADV_LIST_REPLY = HOST + "/yewd/answer";
		ADV_LIST_DETAIL = HOST + "/yewd/quesInfo";
		ADV_LIST = HOST + "/yewd/questions";
		UPLOAD_TEMP_IMG = HOST + "/uploadFile/updateLoadImg";
		
		
		ORDER_USER_LIST = HOST + "/yygh/getUsersInfoByComveeui";
		ORDER = HOST + "/yygh/bookReg";
		ORDER_DOCTAL_STORE = HOST + "/yygh/addRegDoc";
		ORDER_SOURCE = HOST + "/yygh/getDocSource";
		ORDER_DOCTAL_DETAIL = HOST + "/yygh/getAreaDocInfo";
		ORDER_DOCTAL_LIST = HOST + "/yygh/getAreaDocList";
		ORDER_SPEC_DETAIL = HOST + "/yygh/getAreaSpecInfo";
		ORDER_SPEC_LIST = HOST + "/yygh/getAreaSpecList";
		ORDER_HOSPITAL_DETAIL = HOST + "/yygh/getAreaHospInfo";
		ORDER_HOSPITAL_LIST = HOST + "/yygh/getAreaHospList";
		ORDER_CITY = HOST + "/yygh/loadAreaCity";
		
		
		// The news and favorites fields keep the same "/info/" paths as their initializers.
		NEWS_FAV = HOST + "/info/collectNews";
		NEWS_DETAIL = HOST + "/info/getNewsCon";
		NEWS_MENU = HOST + "/info/loadNewsTypeList";
		NEWS = HOST + "/info/getNewsList";
		// From here the login and SMS fields move from "/member/" paths to "/user/" paths: login,
		// checkMsg, sendMsg, reg and findPwd.
		LOGIN = HOST + "/user/login";
		CHECK_SMS = HOST + "/user/checkMsg";
		SEND_SMS = HOST + "/user/sendMsg";;
		REGIST = HOST + "/user/reg";;
		RESET_PWD = HOST + "/user/findPwd";;
		// Member management paths are the same as the initializers; only the host prefix changes.
		ADD_MEMBER = HOST + "/member/addMember";;
		MODIFY_MEMBER = HOST + "/member/modifyMember";;
		GET_MEMBER_LIST = HOST + "/member/listMember";;
		GET_MEMBER_INFO = HOST + "/member/viewMember";
		REG_INFO = HOST + "/user/regInfo";
		DEL_MEMBER = HOST + "/member/deleteMember";;
		// Service package paths are kept unchanged from the initializers.
		SERVER_APPLY_LIST = HOST + "/server/loadFeePackageList";;
		SERVER_APPLY = HOST + "/server/buyServer";
		SERVER_LIST = HOST + "/server/loadMemberPackageList";;
		SERVER_DETAIL = HOST + "/server/memberPackageDetail";
		SERVER_LIST_BY_SERVER = HOST + "/server/loadHasServer";
		ASK_SUBMIT_CONTENT = HOST + "/server/addQuestion";
		// Keeps the same path as UPLOAD_TEMP_IMG, so both fields still point at one upload
		// endpoint after a rebuild.
		SUBMIT_IMG = HOST + "/uploadFile/updateLoadImg";
		ASK_LIST = HOST + "/server/memberQuesList";
		MEMBER_CHANGE = HOST + "/member/changeMember";
		TENDENCY_INPUT = HOST + "/member/memberParamLogSet";
		TENDENCY_POINT_LIST = HOST + "/member/getGraphsForParameters";
		REMIND_LIST = HOST + "/estimate/memberTask";
		MODIFY_PWD = HOST + "/member/mobileUpdatePwd";
		SUGGEST = HOST + "/info/addSuggest";
		// Assessment question, submit and list endpoints move here from "/assessment/" paths to
		// "/estimate/" paths (loadAssessmentQues, commitAssessmentQues, assessmentList).
		ASSESS_QUESTION_LIST = HOST + "/estimate/loadAssessmentQues";
		ASSESS_QUESTION_CHECK_SUBMIT = HOST + "/estimate/calculateSAcasesScore";
		ASSESS_CHECK = HOST + "/estimate/checkAssessment";
		ASSESS_QUESTION_SUBMIT = HOST + "/estimate/commitAssessmentQues";
		ASSESS_APPLY_DOC = HOST + "/estimate/doctorAssessment";
		MEMBER_CHECK_ADD_MEMBER_MAX = HOST + "/member/checkAddMemberMax";
		ASSESS_LIST = HOST + "/estimate/assessmentList";
		ASSESS_REPORT = HOST + "/estimate/assessmentReport";
		// Moves from "/userCenter/setPushKey" to "/info/setPushKey".
		BIND_PUSH = HOST + "/info/setPushKey";
		MORE_MODIFY_REMIND_SET = HOST + "/info/setRemind";
		MORE_LOAD_REMIND_SET = HOST + "/info/loadRemindSet";
		// Moves from "/info/checkVersion" to "/info/clientVersion"; MORE_UPDATE_APP1 below keeps
		// its initializer path.
		MORE_UPDATE_APP = HOST + "/info/clientVersion";
		MORE_TEXT_INFO = HOST + "/info/textInfo";
		MORE_WEB_SERVER = HOST + "/statement.html";
		// Task center paths are kept unchanged from the initializers.
		TASK_CENTER = HOST + "/job/jobList";
		TASK_APPLY = HOST + "/job/getJob";
		TASK_INTRODUCE = HOST + "/job/jobDetail";
		TASK_MINE = HOST + "/job/memberJobList";
		TASK_DETAIL = HOST + "/job/memberJobInfo";
		RECOMMOND_TASK_LIST = HOST + "/job/taskSuggest";
		TASK_COMPLETE = HOST + "/job/finishJob";
		TASK_MODIFY = HOST + "/job/setMemberJobRemind";
		TASK_REMOVE = HOST + "/job/canncelJob";
		INDEX = HOST + "/job/currentDayJob";
		APP_CONFIG = HOST + "/info/loadAppCfg";
		ASK_DETAIL = HOST + "/server/loadQuestionInfo";
		ASK_ADD_CONTENT = HOST + "/server/addContinueQuestion";
		ASK_DOC_LIST = HOST + "/server/expertList";
		// Keeps the "New" upload path separate from SUBMIT_IMG, as the initializer does.
		SUBMIT_IMG_NEW = HOST + "/uploadFile/updateLoadImgNew";
		
		TASK_CHECK_LOAD = HOST + "/job/loadDefualtRemindCfg";
		TASK_CHECK_MODIFY = HOST + "/job/updateSelfMonitoring";
		
		// The fields from here on keep their initializer paths; only the host prefix changes.
		GUEST_REG = HOST + "/user/guestReg";
		BOOK_LIST = HOST + "/info/loadKnowledgeGroup";
		MORE_UPDATE_APP1 = HOST + "/info/checkVersionQy";
		TEST_DATA_INIT = HOST + "/guide/demoInit";
		GET_PACKAGE_FIRST = HOST + "/packageInfo/getUserPackage";
		GET_PACKAGE_INFO = HOST + "/packageInfo/getPackageServer";
		SET_PACKAGE_MINUS = HOST + "/packageInfo/setPackageServer";
		ADV_MY_ASK = HOST + "/yewd/myAsk";
		BLOOD_SUGAR = HOST + "/tool/loadGiFoods";
		HEAT = HOST + "/tool/loadEnFoods";
		HEAT_DETAIL = HOST + "/tool/loadFoodEnergy";
		REMIND_GET = HOST + "/info/getRemind";
		// Rebuilt with the same "/info/setRemind" path as MORE_MODIFY_REMIND_SET above, so the two
		// stay equal.
		REMIND_SAVE = HOST + "/info/setRemind";
		HTML_URL = HOST + "/member/getHtmlUrl";
		FIRST_RUNN = HOST + "/userCenter/firstUsing";
		// Pedometer fields are rebuilt last, with their initializer paths unchanged.
		WALK_MY_MATCH = HOST + "/pedometer/getParList";
		WALK_MATCH = HOST + "/pedometer/getMatchList";
		WALK_MATCH_LIST = HOST + "/pedometer/loadEventCon";
		WALK_MATCH_LIST_DETAIL = HOST + "/pedometer/loadGroupCon";
		WALK_MATCH_HISTORY = HOST + "/pedometer/getHistoryDayInfo";
		WALK_MATCH_ADD_DATA = HOST + "/pedometer/subPedometerInfo";
		WALK_SHARE_DIALOG = HOST + "/pedometer/loalShareInfo";
		WALK_DEVICE = HOST + "/pedometer/storage";
		
	}
}
