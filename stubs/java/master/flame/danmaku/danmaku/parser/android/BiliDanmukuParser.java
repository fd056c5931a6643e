/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: reads Bilibili danmaku XML,
 * <i><d p="seconds,type,size,color,...">text</d>...</i>, from the loaded stream.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

	private static final String TAG = BiliDanmukuParser.class.getSimpleName();

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
			return result;
		}
		float density = mDisp != null ? mDisp.getDensity() : 1f;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG || !"d".equals(parser.getName())) {
					continue;
				}
				String p = parser.getAttributeValue(null, "p");
				String text = parser.nextText();
				String[] values = p == null ? new String[0] : p.split(",");
				if (values.length < 4) {
					continue;
				}
				BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(values[1].trim()));
				item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
				item.textSize = Float.parseFloat(values[2].trim()) * (density - 0.6f);
				item.textColor = (int) (Long.parseLong(values[3].trim()) | 0xFF000000L);
				item.text = text;
				result.addItem(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "parse() stopped after " + result.size() + " danmakus", e);
		}
		return result;
	}
}
