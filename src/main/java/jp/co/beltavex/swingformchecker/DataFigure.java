/*
 * Holds the shapes drawn over the video, plus the one being drawn or dragged, and paints them all
 * on a canvas. Each finished shape is spread over three parallel lists (start point, end point and
 * style) that share an index, so every add and remove must touch all three. A shape being drawn
 * lives in Start and End until the caller copies it into the lists. A dragged shape is chosen by
 * catchFigure, previewed through setMoving and committed by setMoved, in that order, because the
 * last two read the index catchFigure sets. Orientation changes rotate every stored point.
 */
package jp.co.beltavex.swingformchecker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Display;

import java.util.ArrayList;

// 図形のデータを管理
class DataFigure {
	/**
	 * One paint per color; shape i uses paint[i % colorCount], so the seventh shape reuses the
	 * first color.
	 */
	private Paint[] paint;						// ペイント
	private Paint paintMove;					// 選択状態の色
	private static final int colorCount = 6;	// 色の種類数
	/**
	 * Hit tolerance in pixels: the largest distance from a line or ellipse edge that still counts,
	 * and the padding round a line's bounding box.
	 */
	private static final float TOUCHSIZE = 30.0f;// 選択領域

	private PointF Start;						// 描画のスタート座標
	private PointF End;							// 描画のエンド座標
	private PointF moveStart;					// 選択した図形のスタート座標
	private PointF moveEnd;						// 選択した図形のエンド座標

	private ArrayList<PointF> StartList;		// 保存するスタート座標
	private ArrayList<PointF> EndList;			// 保存するエンド座標
	private ArrayList<FigureStyle> style;		// 描画スタイル
	/**
	 * Index of the shape being dragged, or -1 when none; drawFigure skips it in the normal pass
	 * and draws it at moveStart/moveEnd instead.
	 */
	private int moveFigure;						// 移動可能状態の図形

	public DataFigure(float strokeSize) {
		paint = new Paint[colorCount];
		for (int i = 0; i < paint.length; i++) {
			paint[i] = new Paint();
			paint[i].setAntiAlias(true);
			paint[i].setStrokeWidth(strokeSize);
			paint[i].setStyle(Paint.Style.STROKE);
		}
		// 図形毎の色
		paint[0].setARGB(255, 0, 125, 255);
		paint[1].setARGB(255, 0, 204, 0);
		paint[2].setARGB(255, 255, 255, 0);
		paint[3].setARGB(255, 255, 102, 0);
		paint[4].setARGB(255, 230, 20, 20);
		paint[5].setARGB(255, 180, 0, 230);

		// 選択状態の色
		paintMove = new Paint();
		paintMove.setAntiAlias(true);
		// One pixel wider than the normal strokes so the selected shape stands out.
		paintMove.setStrokeWidth(strokeSize + 1.0f);
		paintMove.setStyle(Paint.Style.STROKE);
		paintMove.setARGB(255, 255, 255, 255);

		Start = new PointF();
		End = new PointF();
		StartList = new ArrayList<PointF>();
		EndList = new ArrayList<PointF>();
		style = new ArrayList<FigureStyle>();
		moveFigure = -1;
	}
	// 線の太さの設定
	public void setLineWidth(int dispWidth, int dispHeight) {
		float lineWidth;
		// Picks the width by pixel area: 480x320 gives 153600 and so 4.0, while 1920x1080 gives
		// 2073600, above every threshold, so 7.0.
		if (153600 >= dispWidth * dispHeight)	lineWidth = 4.0f;
		else if (614400 >= dispWidth * dispHeight)	lineWidth = 5.0f;
		else if (1024000 >= dispWidth * dispHeight)	lineWidth = 6.0f;
		else	lineWidth = 7.0f;
		for	(int i = 0; i < paint.length; i++)
			paint[i].setStrokeWidth(lineWidth);
		paintMove.setStrokeWidth(lineWidth + 1.0f);
	}
	// 画面描画
	public void drawFigure(Canvas canvas, FigureStyle fs) {
		for (int i = 0; i < EndList.size(); i++) {
			if (i == moveFigure)	continue;
			switch (style.get(i)) {
			case line:	// 線の描画
				canvas.drawLine(StartList.get(i).x, StartList.get(i).y, EndList.get(i).x, EndList.get(i).y,paint[i % colorCount]);
				break;
			case circle:// 円の描画
				// drawOval needs left<=right and top<=bottom, so the rectangle is normalised when
				// the shape was drawn leftwards or upwards.
				RectF cRect = new RectF(StartList.get(i).x, StartList.get(i).y, EndList.get(i).x, EndList.get(i).y);
				if (StartList.get(i).x > EndList.get(i).x) {
					cRect.left = EndList.get(i).x;
					cRect.right = StartList.get(i).x;
				}
				if (StartList.get(i).y > EndList.get(i).y) {
					cRect.top = EndList.get(i).y;
					cRect.bottom = StartList.get(i).y;
				}
				canvas.drawOval (cRect, paint[i % colorCount]);
				break;
			}
		}
		// 描画中の線の描画
		switch (fs) {
		case line:	// 線の描画
			// The shape in progress takes the color of the index it will get once stored.
			canvas.drawLine(Start.x, Start.y, End.x, End.y, paint[EndList.size() % colorCount]);
			break;
		case circle:// 円の描画
			RectF cRect = new RectF(Start.x, Start.y, End.x, End.y);
			if (Start.x > End.x) {
				cRect.left = End.x;
				cRect.right = Start.x;
			}
			if (Start.y > End.y) {
				cRect.top = End.y;
				cRect.bottom = Start.y;
			}
			canvas.drawOval(cRect, paint[EndList.size() % colorCount]);
			break;
		}
		// 移動中の線の描画
		if (moveFigure >= 0) {
			switch (style.get(moveFigure)) {
			case line:	// 線の描画
				canvas.drawLine(moveStart.x, moveStart.y, moveEnd.x, moveEnd.y, paintMove);
				break;
			case circle:// 円の描画
				RectF cRect = new RectF(moveStart.x, moveStart.y, moveEnd.x, moveEnd.y);
				if (moveStart.x > moveEnd.x) {
					cRect.left = moveEnd.x;
					cRect.right = moveStart.x;
				}
				if (moveStart.y > moveEnd.y) {
					cRect.top = moveEnd.y;
					cRect.bottom = moveStart.y;
				}
				canvas.drawOval(cRect, paintMove);
				break;
			}
		}
	}
	public int getCount() { return EndList.size(); }
	public void setStart(float x, float y)	{ Start = new PointF(x, y); }
	public void setEnd(float x, float y)	{ End = new PointF(x, y); }
	public void setStartList(float x, float y)	{ StartList.add(new PointF(x, y)); }
	/**
	 * Stores the Start object itself; later setStart calls assign a new PointF rather than
	 * changing this one, so the stored point keeps its value.
	 */
	public void setStartList() { StartList.add(Start); }
	public void setEndList(float x, float y)	{ EndList.add(new PointF(x, y)); }
	public void setFigureStyle(FigureStyle fs)	{ style.add(fs); }
	// 移動中の図形の表示座標設定
	public void setMoving(float x, float y) {
		// The offset is origin minus finger, so subtracting it moves the shape with the finger:
		// origin (100,100) and finger (130,90) give offset (-30,10), and start (50,50) becomes
		// (80,40). The stored lists stay untouched until setMoved.
		moveStart = new PointF(StartList.get(moveFigure).x - x, StartList.get(moveFigure).y - y);
		moveEnd = new PointF(EndList.get(moveFigure).x - x, EndList.get(moveFigure).y - y);
	}
	// 選択した図形の移動後座標設定
	public void setMoved(float x, float y) {
		StartList.set(moveFigure, new PointF(StartList.get(moveFigure).x - x, StartList.get(moveFigure).y - y));
		EndList.set(moveFigure, new PointF(EndList.get(moveFigure).x - x, EndList.get(moveFigure).y - y));
		// Clearing the index ends the drag, so the shape is drawn in its own color again.
		moveFigure = -1;
	}
	// 移動する図形の選択
	public int catchFigure(float x, float y) {
		// Scans from the newest shape down, so where shapes overlap the one drawn on top is
		// picked.
		for (int i = EndList.size() -1 ; i >= 0; i--) {
			switch (style.get(i)) {	// 選択した図形の判定
			case line:	// 線の場合
				// a, b and c are the coefficients of the line ax+by+c=0 through both end points,
				// which gives the perpendicular distance below.
				float a = EndList.get(i).y - StartList.get(i).y;
				float b = StartList.get(i).x - EndList.get(i).x;
				float c = (EndList.get(i).x * StartList.get(i).y) - (StartList.get(i).x * EndList.get(i).y);
				// 指定された点と線の距離
				float distL = (float) (Math.abs(a * x + b * y + c) / Math.sqrt(a * a + b  * b));
				// 線の描画領域
				RectF zone = new RectF(StartList.get(i).x - TOUCHSIZE, StartList.get(i).y - TOUCHSIZE, 
							EndList.get(i).x + TOUCHSIZE, EndList.get(i).y + TOUCHSIZE);
				// The padded box, normalised like the drawing rectangle, stops touches near the
				// infinite line but beyond the segment's ends from counting.
				if (StartList.get(i).x > EndList.get(i).x) {
					zone.left = EndList.get(i).x - TOUCHSIZE;
					zone.right = StartList.get(i).x + TOUCHSIZE;
				}
				if (StartList.get(i).y > EndList.get(i).y) {
					zone.top = EndList.get(i).y - TOUCHSIZE;
					zone.bottom = StartList.get(i).y + TOUCHSIZE;
				}
    			// 距離と表示領域の判定
				if (distL < TOUCHSIZE) {
					if (zone.left <= x && x <= zone.right && zone.top <= y && y <= zone.bottom) {
    					moveFigure = i;
    					// moveStart and moveEnd start as the stored points themselves, so the
    					// selected shape is drawn in place before any drag movement.
    					moveStart = StartList.get(i);
    					moveEnd = EndList.get(i);
						return i;
					}
    			}
    			break;
			case circle:	// 円の場合
				float elpRX = (EndList.get(i).x - StartList.get(i).x)/2.0f;
				float elpRY = (EndList.get(i).y - StartList.get(i).y)/2.0f;
				float theta = 0.0f;
				PointF center = new PointF(StartList.get(i).x + elpRX, StartList.get(i).y + elpRY);

				float Ofs_x = x - center.x;
				float Ofs_y = y - center.y;
				float After_x = (float) (Ofs_x * Math.cos(theta) + Ofs_y * Math.sin(theta));
				// Scaling the y offset by |rx/ry| turns the ellipse into a circle of radius |rx|;
				// theta is zero, so the rotation terms reduce to the raw offsets. For start (0,0)
				// and end (200,100): rx=100, ry=50 and the centre is (100,50); a touch at (100,0)
				// maps to (0,-100), distance 100, inside 70..130, so it hits.
				float After_y = (float) (Math.abs(elpRX/elpRY) * (- Ofs_x * Math.sin(theta) + Ofs_y * Math.cos(theta)));
				float distC = (float) Math.sqrt(After_x * After_x + After_y * After_y);	// 中心からの距離

				// Only a band around the outline counts, so a touch deep inside a large ellipse
				// does not select it.
				if ( (Math.abs(elpRX) - TOUCHSIZE <= distC) && (distC <= Math.abs(elpRX) + TOUCHSIZE) ) {
					moveFigure = i;
					moveStart = StartList.get(i);
					moveEnd = EndList.get(i);
					return i;
				}
				break;
			}
		}
		return -1;
	}
	// データの初期化
	public void clearData() {
		Start = new PointF();
		End = new PointF();
		StartList.clear();
		EndList.clear();
		style.clear();
	}
	// 最後に描画した図形の削除
	public void undoData() {
		// Each list is trimmed on its own, so an empty list is left alone.
		if (StartList.size() > 0) StartList.remove(StartList.size() - 1);
		if (EndList.size() > 0) EndList.remove(EndList.size() - 1);
		if (style.size() > 0) style.remove(style.size() - 1);
	}
	// 縦横持ち替え座標変換
	public void coordinateSwap(Display display, boolean portToLand) {
		if (portToLand) {
			for (int i = 0; i < StartList.size(); i++) {
				float x = StartList.get(i).x, y = StartList.get(i).y;
				// Portrait to landscape maps (x,y) to (y, height-x): with a height of 1080,
				// (100,200) becomes (200,980).
				StartList.set(i, new PointF(y, display.getHeight() - x));
			}
			for (int i = 0; i < EndList.size(); i++) {
				float x = EndList.get(i).x, y = EndList.get(i).y;
				EndList.set(i, new PointF(y, display.getHeight() - x));
			}
		} else {
			for (int i = 0; i < StartList.size(); i++) {
				float x = StartList.get(i).x, y = StartList.get(i).y;
				// The reverse turn maps (x,y) to (width-y, x), which undoes the first map when the
				// width here equals the earlier height.
				StartList.set(i, new PointF(display.getWidth() - y, x));
			}			
			for (int i = 0; i < EndList.size(); i++) {
				float x = EndList.get(i).x, y = EndList.get(i).y;
				EndList.set(i, new PointF(display.getWidth() - y, x));
			}
		}
	}
}
