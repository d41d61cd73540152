package com.renrolin.cdscript.eval;

/**
 * DataField の値読み出し結果を受け取るコールバック。
 *
 * <ul>
 *   <li>{@code success=true}  : 値取得成功。valueStr にフィールド値が入る。</li>
 *   <li>{@code success=false} : 値を取得できなかった。valueStr は null。</li>
 * </ul>
 */
public interface ValueCallback {
	/**
	 * Both lookup callbacks pass null whenever success is false.
	 */
	void accept(boolean success, String valueStr);
}
