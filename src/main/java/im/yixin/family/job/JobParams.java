package im.yixin.family.job;

import im.yixin.family.network.Deferral;

import java.util.ArrayList;
import java.util.List;

/**
 * What a FeedJobTask is built with: the requirements it waits for and whether it is persistent.
 */
public class JobParams {

    final List<Deferral> requirements;

    private final boolean persistent;

    private JobParams(Builder builder) {
        this.requirements = builder.requirements;
        this.persistent = builder.persistent;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final List<Deferral> requirements = new ArrayList<>();

        private boolean persistent;

        /**
         * Adds a requirement the job waits for. A null requirement adds nothing.
         */
        public Builder addRequirement(Deferral requirement) {
            if (requirement != null) {
                requirements.add(requirement);
            }
            return this;
        }

        /**
         * Marks the job as persistent.
         */
        public Builder persist() {
            this.persistent = true;
            return this;
        }

        public JobParams build() {
            return new JobParams(this);
        }
    }
}
