/*
 * Two-case result type, Success holding a value or Failure holding a Throwable, built through
 * Companion. runCatching runs a block and turns a thrown exception into a Kotlin failure value.
 * ofValue then sorts that value into Success or Failure.
 */
package de.pellatec.truth;

public interface Result2 {

  Companion2 Companion = Companion2.INSTANCE;

  public static final class Companion2 {

    public static final Companion2 INSTANCE = new Companion2();

    public final Result2 ofValue(Object value) {
      Result2 result;
      try {
        // throwOnFailure throws the Throwable held in a Kotlin failure value and does nothing for
        // other values. As a result, only failures reach the catch.
        kotlin.ResultKt.throwOnFailure(value);
        // Any other value, null included, becomes a Success.
        result = new Success(value);
      } catch (Throwable e) {
        result = new Failure(e);
      }
      return result;
    }

    public final Result2 runCatching(kotlin.jvm.functions.Function0 block) {
      Object value;
      try {
        kotlin.Result.Companion companion = kotlin.Result.Companion;
        value = block.invoke();
      } catch (Throwable e) {
        kotlin.Result.Companion companion = kotlin.Result.Companion;
        value = kotlin.ResultKt.createFailure(e);
      }
      return ofValue(value);
    }
  }

  public static final class Success implements Result2 {

    public final Object getValue() {
      return this.value;
    }

    public Success(Object value) {
      this.value = value;
    }


    public final Object value;
  }

  public static final class Failure implements Result2 {

    public final Throwable getException() {
      return this.exception;
    }

    public Failure(Throwable exception) {
      this.exception = exception;
    }


    public final Throwable exception;
  }
}
