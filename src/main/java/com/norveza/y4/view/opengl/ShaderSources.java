/*
 * Holds GLSL ES source strings that are compiled in pairs, one vertex and one fragment shader for
 * each page mode. Attribute and uniform names form the contract with the Java code that binds
 * them, and a fragment shader can only read varyings its vertex partner declares. VERTEX_SCROLL
 * passes clip-space positions through unchanged and forwards both vTexCoord and vPosition.
 * FRAGMENT_SCROLL_HORIZONTAL and FRAGMENT_VERTICAL_SPLIT rely on it, while VERTEX_SLIDE only
 * outputs vTexCoord. VERTEX_CURL and VERTEX_SHADOW transform positions by uProjectionM.
 * FRAGMENT_FADE cross-fades by uMiddle (1 shows only the front texture, 0 only the back), and
 * FRAGMENT_PLAIN just samples the front texture.
 */
package com.norveza.y4.view.opengl;

/**
 * Holds only constants and has no instance state.
 */
public final class ShaderSources {

	/*
	 * Shaders 滚动模式
	 */
	public static final String VERTEX_SCROLL =
			"attribute vec2 aPosition;                                      \n" +
					"attribute vec2 aTexCoord;                                      \n" +
					"varying vec2 vTexCoord;                                        \n" +
					"varying vec2 vPosition;                                        \n" +

					"void main() {                                                  \n" +
					"  gl_Position = vec4(aPosition,0.0, 1.0) ;                     \n" +
					"  vTexCoord = aTexCoord;                                       \n" +
					"  vPosition = aPosition;                                       \n" +
					"}                                                              \n";

	/**
	 * step returns 0 where vPosition.x is below uTextureMiddle and 1 at or above it, so mix shows
	 * the front texture on the left of the threshold and the back texture from it rightwards.
	 * Because vPosition is in clip space, uTextureMiddle ranges from -1 to 1, and 0.0 splits the
	 * screen at its center. Both textures are sampled at the same coordinate, so the two pages
	 * line up, and vPosition makes this shader depend on VERTEX_SCROLL.
	 */
	public static final String FRAGMENT_SCROLL_HORIZONTAL =
			"precision lowp float;                                            \n" +
					"uniform sampler2D sTextureFront;                                 \n" +
					"uniform sampler2D sTextureBack;                                  \n" +
					"varying vec2 vPosition;                                          \n" +
					"varying vec2 vTexCoord;                                          \n" +
					"uniform float uTextureMiddle;                                    \n" +

					"void main() {                                                    \n" +
					"    vec4 a = texture2D(sTextureFront, vTexCoord);                \n" +
					"    vec4 b = texture2D(sTextureBack, vTexCoord);                 \n" +
					"    gl_FragColor = mix(a, b, step( uTextureMiddle, vPosition.x));\n" +
					"}                                                                \n";

	/*
	* Shaders 拷贝着色器
	*/
	public static final String VERTEX_COPY =
			"attribute vec2 aCopyPosition;                                      \n" +
					"attribute vec4 aCopyColor;                                         \n" +
					"varying vec4 vColor;                                           \n" +

					"void main() {                                                  \n" +
					"  gl_Position = vec4(aCopyPosition,0.0, 1.0);                      \n" +
					"  vColor = aCopyColor;                                             \n" +
					"}                                                              \n";

	/**
	 * Outputs the color interpolated from VERTEX_COPY's per-vertex aCopyColor and reads no
	 * texture. The positions it draws are already in clip space.
	 */
	public static final String FRAGMENT_COPY =
			"precision lowp float;                                       \n" +
					"varying vec4 vColor;                                           \n" +

					"void main() {                                                  \n" +
					"  gl_FragColor = vColor;                                       \n" +
					"}                                                              \n";

	/*
	 * Shaders 仿真翻页
	 */
	public static final String VERTEX_CURL =
			"uniform mat4 uProjectionM;                                     \n" +
					"attribute vec3 aPosition;                                      \n" +
					"attribute vec3 aNormal;                                        \n" +
					"attribute vec2 aTexCoord;                                      \n" +
					"varying vec3 vNormal;                                          \n" +
					"varying vec2 vTexCoord;                                        \n" +

					"void main() {                                                  \n" +
					"  gl_Position = uProjectionM * vec4(aPosition, 1.0);           \n" +
					"  vNormal = aNormal;                                           \n" +
					"  vTexCoord = aTexCoord;                                       \n" +
					"}                                                              \n";

	/**
	 * The normal is renormalized because interpolation between vertices shortens it. Its z sign
	 * picks the face: z at or above 0 samples the front texture, and negative z samples the back.
	 * The chosen texture is tinted toward its color by that color's alpha, so 0 leaves it
	 * unchanged and 1 replaces its rgb. Brightness is then scaled by 0.5 + |z| * 0.5: a surface
	 * facing the viewer (z = 1) keeps full brightness and an edge-on one (z = 0) drops to half.
	 * The texture's alpha is never changed.
	 */
	public static final String FRAGMENT_CURL =
			"precision mediump float;                                       \n" +
					"uniform sampler2D sTextureFront;                               \n" +
					"uniform sampler2D sTextureBack;                                \n" +
					"uniform vec4 uColorFront;                                      \n" +
					"uniform vec4 uColorBack;                                       \n" +
					"varying vec3 vNormal;                                          \n" +
					"varying vec2 vTexCoord;                                        \n" +
					"void main() {                                                  \n" +
					"  vec3 normal = normalize(vNormal);                            \n" +
					"  if (normal.z >= 0.0) {                                       \n" +
					"    gl_FragColor = texture2D(sTextureFront, vTexCoord);        \n" +
					"    gl_FragColor.rgb = mix(gl_FragColor.rgb,                   \n" +
					"                   uColorFront.rgb, uColorFront.a);            \n" +
					"  }                                                            \n" +
					"  else {                                                       \n" +
					"    gl_FragColor = texture2D(sTextureBack, vTexCoord);         \n" +
					"    gl_FragColor.rgb = mix(gl_FragColor.rgb,                   \n" +
					"                   uColorBack.rgb, uColorBack.a);              \n" +
					"  }                                                            \n" +
					"  gl_FragColor.rgb *= 0.5 + abs(normal.z) * 0.5;               \n" +
					"}                                                              \n";

	/*
	 * Shaders 阴影
	 */
	public static final String VERTEX_SHADOW =
			"uniform mat4 uProjectionM;                                     \n" +
					"attribute vec3 aPosition;                                      \n" +
					"attribute vec2 aPenumbra;                                      \n" +
					"attribute vec2 aNpenumbra;                                      \n" +
					"varying vec2 vPenumbra;                                        \n" +

					"void main() {                                                  \n" +
					"  vec3 pos = vec3(aPosition.xy + aPenumbra, aPosition.z);      \n" +
					"  gl_Position = uProjectionM * vec4(pos, 1.0);                 \n" +
					"  vPenumbra = aNpenumbra;                                      \n" +
					"}                                                              \n";

	/**
	 * The vertex stage offsets each position by aPenumbra and passes aNpenumbra on. Here alpha
	 * starts as 1 minus its length, so it is at most 1. Since smoothstep(0, 2, 1) is 0.5, the
	 * shadow peaks at alpha 0.5 where the length is 0 and fades to 0 at length 1 and beyond. A
	 * length of 0.5 gives 0.25 into the step, which yields about 0.156.
	 */
	public static final String FRAGMENT_SHADOW =
			"precision lowp float;                                       \n" +
					"varying vec2 vPenumbra;                                        \n" +
					"uniform vec3 uShadowColor;                                        \n" +

					"void main() {                                                  \n" +
					"  float alpha = 1.0 - length(vPenumbra);                       \n" +
					"  alpha = smoothstep(0.0, 2.0, alpha);                         \n" +
					"  gl_FragColor = vec4(uShadowColor, alpha);                   \n" +
					"}                                                              \n";

	/*
	 * Shaders 左右覆盖翻页 上下覆盖翻页
	 */
	public static final String VERTEX_SLIDE =
			"attribute vec2 aPosition;                                                            \n" +
					"attribute vec2 aTexCoord;                                                            \n" +
					"varying vec2 vTexCoord;                                                              \n" +

					"void main() {                                                                        \n" +
					"  gl_Position = vec4(aPosition,0.0, 1.0) ;                                           \n" +
					"  vTexCoord = aTexCoord;                                                             \n" +
					"}                                                                                    \n";

	/**
	 * Pairs with VERTEX_SLIDE and splits by texture coordinate. When uLandSpace is 0, the front
	 * shows where vTexCoord.x is at least 1 - uMiddle, so uMiddle 0.3 puts the front page on the
	 * right 30 percent. Any other uLandSpace splits along y instead, with the back shown where
	 * vTexCoord.y is at least uMiddle and the front below it.
	 */
	public static final String FRAGMENT_SLIDE =
			"precision lowp float;                                                                \n" +
					"uniform sampler2D sTextureFront;                                                     \n" +
					"uniform sampler2D sTextureBack;                                                      \n" +
					"varying vec2 vTexCoord;                                                              \n" +
					"uniform float uMiddle;                                                               \n" +
					"uniform int uLandSpace;                                                              \n" +

					"void main() {                                                                        \n" +
					"    vec4 a = texture2D(sTextureFront, vTexCoord);                                    \n" +
					"    vec4 b = texture2D(sTextureBack, vTexCoord);                                     \n" +
					"  if (uLandSpace == 0) {                                                             \n" +
					"    gl_FragColor = mix(b, a, step( 1.0 - uMiddle, vTexCoord.x));                     \n" +
					"  }                                                                                  \n" +
					"  else {                                                                             \n" +
					"    gl_FragColor = mix(a, b, step( uMiddle, vTexCoord.y));                           \n" +
					"  }                                                                                  \n" +
					"}                                                                                    \n";

	/*
	 * Shaders 淡入淡出翻页
	 */
	public static final String FRAGMENT_FADE =
			"precision lowp float;                                                                \n" +
					"uniform sampler2D sTextureFront;                                                     \n" +
					"uniform sampler2D sTextureBack;                                                      \n" +
					"uniform float uMiddle;                                                               \n" +
					"uniform vec4 themeColor;                                                             \n" +
					"varying vec2 vTexCoord;                                                              \n" +

					"void main() {                                                                        \n" +
					"    vec4 a = texture2D(sTextureFront, vTexCoord);                                    \n" +
					"    vec4 b = texture2D(sTextureBack, vTexCoord);                                     \n" +
					"    gl_FragColor = mix(b,a,uMiddle);                                                 \n" +
					"}                                                                                    \n";

	/*
	 * Shaders 单图片翻页
	 */
	public static final String FRAGMENT_PLAIN =
			"precision lowp float;                                                                \n" +
					"uniform sampler2D sTextureFront;                                                     \n" +
					"varying vec2 vTexCoord;                                                              \n" +

					"void main() {                                                                        \n" +
					"    gl_FragColor = texture2D(sTextureFront, vTexCoord);                              \n" +
					"}                                                                                    \n";

	/**
	 * Compares clip-space vPosition.y, so it needs VERTEX_SCROLL. The back texture fills the band
	 * from -uBottomMargin up to uMiddle, edges included, and the front texture fills everything
	 * outside it. With uMiddle 0.2 and uBottomMargin 0.8, y from -0.8 to 0.2 shows the back page.
	 * Medium precision is requested here, where most of the other fragment shaders use low.
	 */
	public static final String FRAGMENT_VERTICAL_SPLIT =
			"precision mediump float;                                                             \n" +
					"uniform sampler2D sTextureFront, sTextureBack;                                       \n" +
					"uniform float uMiddle;                                                               \n" +
					"uniform float uBottomMargin;                                                         \n" +
					"varying vec2 vTexCoord;                                                              \n" +
					"varying vec2 vPosition;                                                              \n" +

					"void main() {                                                                        \n" +
					"    if (vPosition.y < -uBottomMargin || vPosition.y > uMiddle) {                     \n" +
					"         gl_FragColor = texture2D(sTextureFront, vTexCoord);                         \n" +
					"     }else {                                                                         \n" +
					"         gl_FragColor = texture2D(sTextureBack, vTexCoord);                          \n" +
					"     }                                                                               \n" +
					"}                                                                                    \n";
}
