/**
 * Plain holder pairing a title and hint with an integer weight.
 */
class WeightedEntry { 
    
    String title;
    String hint;
    
    int weight;
    
    WeightedEntry(String title, int weight, String hint) {
        this.title=title;
        this.weight=weight;
        this.hint=hint;
    }
    
};
