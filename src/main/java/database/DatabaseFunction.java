package database;

/** Same critical section as e5.Executable, under the name the crashlytics task uses. */
public interface DatabaseFunction extends e5.Executable {
}
