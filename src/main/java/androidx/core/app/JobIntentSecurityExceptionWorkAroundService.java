package androidx.core.app;

/**
 * A JobIntentService that survives the SecurityException some devices throw when a job's work
 * is dequeued after the job was already finished: the work is then taken as done. It lives in
 * androidx.core.app because dequeueWork is package-private there.
 */
public abstract class JobIntentSecurityExceptionWorkAroundService extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException exception) {
            return null;
        }
    }
}
