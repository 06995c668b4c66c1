/*
 * Shape kinds a figure can be: straight line or ellipse.
 */
package jp.co.beltavex.swingformchecker;

//描写スタイル
enum FigureStyle {
	line, circle
}
