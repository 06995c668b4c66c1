/*
 * Custom view that turns touches into shapes held by a DataFigure and redraws them over a
 * transparent background. A press either grabs an existing shape or starts a new one in the
 * current shape mode; moves drag or stretch it; release commits it. Every event ends with
 * invalidate so onDraw repaints.
 */
package jp.co.beltavex.swingformchecker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View{
	private DataFigure figure = new DataFigure(1.0f);	// 動画用の図形リスト
	private FigureStyle style = FigureStyle.line;		// スタイル
	private PointF origin = new PointF();
	/**
	 * Mirrors the index catchFigure returned at press, and decides how move and release events are
	 * handled.
	 */
	private int moveFigure;								// 移動状態の図形
	private FigureStyle shapeMode = FigureStyle.line;	// 描画状態の図形

	public DrawView(Context context) {
		super(context);
		moveFigure = -1;
	}
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		moveFigure = -1;
	}
	public void setFigureData(DataFigure df)	{ figure = df; }	// 図形のデータ設定
	public DataFigure getFigureData()			{ return figure; }	// 図形のデータ返却
	// タッチ操作で図形を描画・移動し再描画
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:		 	// タッチ開始
			moveFigure = figure.catchFigure(event.getX(), event.getY());
			if (moveFigure >= 0) {
				origin = new PointF(event.getX(), event.getY());
			} else {
				figure.setStart(event.getX(), event.getY());
				figure.setEnd(event.getX(), event.getY());
				style = shapeMode;
			}
			break;
		case MotionEvent.ACTION_MOVE:			// スワイプ
			if (moveFigure >= 0) {
				// Origin minus current position is the offset setMoving subtracts, so the shape
				// follows the finger.
				figure.setMoving(origin.x - event.getX(), origin.y - event.getY());
			} else {
				figure.setEnd(event.getX(), event.getY()); 
			}
			break;
		case MotionEvent.ACTION_UP:				// タッチ終了
			if (moveFigure >= 0) {
	 			figure.setMoved(origin.x - event.getX(), origin.y - event.getY());
	 			moveFigure = -1;
			} else {
				// Style, start and end are appended together so the three lists stay aligned by
				// index.
				figure.setFigureStyle(style);
				figure.setStartList();
				figure.setEndList(event.getX(), event.getY());
				// Resetting the in-progress points shrinks the preview, which onDraw still draws
				// with style, to a single point at the origin.
				figure.setStart(0.0f, 0.0f);
				figure.setEnd(0.0f, 0.0f);
			}
			break;
		}
		this.invalidate();
		return true;
    }
	// 表示
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	canvas.drawColor(Color.TRANSPARENT); //透明にする
		figure.drawFigure(canvas, style);
	}
	// 図形の削除
	public void deleteFigure(boolean all) {
		// 初期化
		if (all)	figure.clearData();
		// 最後の図形の削除
		else 		figure.undoData();
		// 設定情報を基に再描画
		this.invalidate();
	}
	// 線と〇で描き方を変更する
	public void changeShape() {
		if (shapeMode == FigureStyle.line)	shapeMode = FigureStyle.circle;
		else								shapeMode = FigureStyle.line;
	}
	public FigureStyle getShape()	{ return shapeMode; }
	public void setShape(FigureStyle figureStyle)	{ shapeMode = figureStyle; }
}
