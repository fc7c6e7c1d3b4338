package jp.co.ixvomex.solitairep;

public final class BuildConfig {
}
