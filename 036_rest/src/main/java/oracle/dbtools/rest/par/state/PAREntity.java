/*
 * Holds the decoded state entries of one pre-authenticated request and the seconds it had left,
 * and judges its own expiry locally. The Builder stamps the creation time in its constructor, so
 * time-to-live is counted from when decoding starts.
 */
package oracle.dbtools.rest.par.state;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class PAREntity {
  public static class Builder{
    public Builder() {
      createdDateTime = LocalDateTime.now();
    }

    public Builder addEntity(final StateEntity state) {
      stateEntities.add(state);
      return this;
    }

    public PAREntity build(){
      return new PAREntity(createdDateTime, timeLeft, stateEntities);
    }

    public Builder setTimeLeft(BigDecimal timeLeft) {
      this.timeLeft = timeLeft;
      return this;
    }

    private final List<StateEntity> stateEntities = new ArrayList<>();
    private BigDecimal timeLeft;
    private final LocalDateTime createdDateTime;
  }

  private PAREntity(LocalDateTime created, BigDecimal timeLeft, List<StateEntity> stateEntities){

    this.timeLeft = timeLeft;
    this.stateEntities = stateEntities;
    this.createdDateTime = created;
  }

  public List<PARPatternTuple> getAllPatternTuples() {
    List<PARPatternTuple> prefixes = new ArrayList<>();
    for (StateEntity state: stateEntities){
      prefixes.add(state.getPatternTuple());
    }
    return prefixes;
  }

  /**
   * Subtracts whole elapsed seconds from timeLeft: with 300 seconds left and 120 elapsed, 180
   * remain and it is valid; at 300 elapsed it is not. timeLeft must be set.
   */
  public boolean isValid(){
    final Long elapsedTimeInORDS = ChronoUnit.SECONDS.between(createdDateTime, LocalDateTime.now());

    BigDecimal timeToLive = timeLeft.subtract(BigDecimal.valueOf(elapsedTimeInORDS));
    return timeToLive.compareTo(BigDecimal.ZERO) > 0;
  }

  private List<StateEntity> stateEntities = new ArrayList<>();
  private final BigDecimal timeLeft;
  private final LocalDateTime createdDateTime;
}
