// Stand-in for Sable's BlockSubLevelLiftProvider: marks blocks, such as sails, that give their own
// lift and drag.
package dev.ryanhcode.sable.api.block;

public interface BlockSubLevelLiftProvider {
}
