/*
 * Builds a static timing log. When MyApplication.outLog is on, stepEventTime appends a timestamp,
 * the milliseconds since the previous step and the event name to sb. outInput appends the total
 * since restart, prints the log and starts a new one.
 */
package com.evrorix.unit;

import java.util.Date;

public class queryTime {
	private static Date startDt;
	private static Date dt;
	public static StringBuffer sb = new StringBuffer();
	private static int i = 0;

	public static void restart() {
		sb = new StringBuffer();
		i = 0;
		startDt = DateUnit.getCurrtentTimes();
		dt = DateUnit.getCurrtentTimes();
	}

	public static void stepEventTime(String _event) {
		if (!MyApplication.outLog)
			return ;
		// The first logged step calls restart, so that dt and startDt exist before they are
		// subtracted.
		if (dt == null && startDt == null)
			restart();
		try {
			Date now = DateUnit.getCurrtentTimes();
			sb.append("\r\n" + DateUnit.toString(now, "yyyy-MM-dd -HH:mm:ss.S："));
			long totalMS = now.getTime() - dt.getTime();
			// The first step after a restart shows 0; gaps over 100 ms get a marker, e.g. 250
			// shows as the marker followed by 250.
			sb.append(String.format("用时：%s毫秒 --完成  ", i == 0 ? "0" : totalMS > 100 ? "※--BigTime--※" + totalMS : totalMS));
			dt = now;
			i++;
			sb.append(_event);
			sb.append("<br/>\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 输出结果
	 * @return true 正常
	 */
	public static boolean outInput() {
		try {
			Date now = DateUnit.getCurrtentTimes();
			sb.append(DateUnit.getCurrtentTime("yyyy-MM-dd -HH:mm:ss.S："));
			// startDt stays null until a restart; in that case the exception is caught and false
			// is returned.
			long totalMS = now.getTime() - startDt.getTime();
			sb.append(String.format("总用时：%s毫秒  ", "<span style=\"color:red\">" + totalMS + "</span>"));
			if (MyApplication.outLog)
				System.out.println(String.format("----------用时计算----------\r\n[%s]\r\n--------结束--------", sb.toString()));
			restart();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
